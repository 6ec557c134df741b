package com.velrato.yammypremium.adapters.activity_line

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R

// Nested view holders: each looks up its child views by id in the constructor
// and exposes them as properties.
class ActivityLineObjectAdapter(var ActivityLineList: MutableList<Any>) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
}
