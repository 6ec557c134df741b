/*
 * Lays out each url as one page: a full-size PhotoView filled by Glide.
 */
package com.velrato.yammypremium.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.velrato.yammypremium.R

/**
 * One zoomable page per photo url, for MainActivity.dialog.
 */
class PhotoViewerAdapter(private val urls: List<String>) : RecyclerView.Adapter<PhotoViewerAdapter.PhotoHolder>() {

    class PhotoHolder(val photoView: PhotoView) : RecyclerView.ViewHolder(photoView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_viewer, parent, false) as PhotoView
        return PhotoHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        // into() on the holder's view replaces any earlier load for that view, so a recycled page
        // never shows a previous url.
        Glide.with(holder.photoView.context).load(urls[position]).into(holder.photoView)
    }

    override fun getItemCount(): Int = urls.size
}
