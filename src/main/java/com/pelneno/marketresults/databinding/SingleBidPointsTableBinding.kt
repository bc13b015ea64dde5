/*
 * Inflates one bid row and finds its four views once, so a view holder can set texts and the
 * delete listener without further lookups.
 */
package com.pelneno.marketresults.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.pelneno.marketresults.R

// View binding for res/layout/single_bid_points_table.xml, written as the view binding generator makes it.
class SingleBidPointsTableBinding private constructor(
    val root: View,
    val singBidOpendigit: TextView,
    val singBidPoints: TextView,
    val tvType: TextView,
    val singBidClose: Button
) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SingleBidPointsTableBinding {
            val root = inflater.inflate(R.layout.single_bid_points_table, parent, false)
            if (attachToParent) parent?.addView(root)
            // requireViewById throws when an id is missing from the layout, so a mismatch fails
            // here rather than later when a row is bound.
            return SingleBidPointsTableBinding(
                root,
                root.requireViewById(R.id.singBidOpendigit),
                root.requireViewById(R.id.singBidPoints),
                root.requireViewById(R.id.tvType),
                root.requireViewById(R.id.singBidClose)
            )
        }
    }
}
