/*
 * A singleton click listener that ignores every tap; one instance serves every view it is set on.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Intentionally does nothing
    }
}
