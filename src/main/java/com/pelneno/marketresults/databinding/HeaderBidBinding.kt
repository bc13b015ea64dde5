/*
 * Inflates the header_bid layout and keeps only its root view.
 */
package com.pelneno.marketresults.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelneno.marketresults.R

// View binding for res/layout/header_bid.xml, written as the view binding generator makes it.
class HeaderBidBinding private constructor(val root: View) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HeaderBidBinding =
            HeaderBidBinding(inflater.inflate(R.layout.header_bid, parent, false).also {
                // The view is inflated unattached and added only when asked, so root is always the
                // layout's own view; with a null parent nothing is attached.
                if (attachToParent) parent?.addView(it)
            })
    }
}
