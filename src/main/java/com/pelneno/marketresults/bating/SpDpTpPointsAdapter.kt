package com.pelneno.marketresults.bating

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.marketresults.databinding.HeaderBidBinding
import com.pelneno.marketresults.databinding.SingleBidPointsTableBinding

/**
 * Shows one header row above the bids, so each adapter position is one more than its index in
 * mList.
 */
class SpDpTpPointsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // ViewHolder types
    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }

    // Interface to notify the Fragment about the total update
    interface OnTotalUpdateListener {
        fun onTotalUpdate()
    }

    /**
     * Only one listener is held, and setting another replaces it. It fires after clears and after
     * a row is deleted, so the total can be recomputed.
     */
    private var totalUpdateListener: OnTotalUpdateListener? = null

    fun setOnTotalUpdateListener(listener: OnTotalUpdateListener) {
        this.totalUpdateListener = listener
    }
    interface OnItemDeleteListener {
        fun onItemDelete(position: Int, digit: String, points: String)
    }


    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        val itemCount = mList.size
        mList.clear()
        if (itemCount > 0) { // Ensure there were items to remove
            notifyItemRangeRemoved(1, itemCount)
        }
        notifyDataSetChanged()

        // Notify the listener after clearing the list
        totalUpdateListener?.onTotalUpdate()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun clearAll() {
        val itemCount = mList.size
        mList.clear()
        if (itemCount > 0) { // Ensure there were items to remove
            notifyItemRangeRemoved(1, itemCount)
        }
        notifyDataSetChanged()

        // Notify the listener after clearing the list
        totalUpdateListener?.onTotalUpdate()
    }


    var mList = ArrayList<AddedPoints>()

    @SuppressLint("NotifyDataSetChanged")
    fun updateDataAndIgnoreDuplicate(list: List<AddedPoints>) {
        // Create a list to hold only the new, non-duplicate entries
        val entriesToAdd = mutableListOf<AddedPoints>()

        // Use a Set for quick lookup of existing 'digits' in the adapter's current list
        val existingDigits = mList.mapNotNull { it.digits }.toHashSet()

        // Entries with null digits are dropped. For repeated digits the first one wins, so a batch
        // of "12", "12" adds one row.
        for (digitToAdd in list) {
            val currentDigit = digitToAdd.digits
            // Check if the digit is NOT already existing AND we haven't already added it in this batch
            if (currentDigit != null && !existingDigits.contains(currentDigit)) {
                entriesToAdd.add(digitToAdd)
                // Add to the set for checking duplicates within the new batch itself
                existingDigits.add(currentDigit)
            }
            // If a duplicate is found, we simply skip it and do NOT show a message or throw an exception.
        }

        // Nothing is notified when every entry was a duplicate. sortBy is stable, so equal values
        // like "5" and "05" keep their insertion order, and "10", "02", "x" sorts to "02", "10",
        // "x".
        if (entriesToAdd.isNotEmpty()) {
            // Add all the new, unique items to the main list
            mList.addAll(entriesToAdd)

            // Sort the entire list based on the **digits** string parsed as an Int
            if (mList.size > 1) {
                // Digits are parsed as integers for numerical order (01, 02, 10, 11)
                // instead of alphabetical order (01, 10, 11, 02); unparsable ones go last.
                mList.sortBy { point ->
                    point.digits?.toIntOrNull() ?: Int.MAX_VALUE
                }
            }

            // Notify the adapter that the data has changed
            notifyDataSetChanged()
        }
    }


    override fun getItemCount(): Int {
        // An empty list shows no header. Otherwise three bids give four rows.
        return if (mList.isNotEmpty()) mList.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && mList.isNotEmpty()) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                // The header has no data to bind
            }

            is ItemViewHolder -> {
                // Use a local variable for the adjusted position minus header
                val itemPosition = if (mList.isNotEmpty()) position - 1 else position
                // Position 1 maps to mList[0] because the header occupies position 0.
                val addedPoints = mList[itemPosition]

                holder.binding.singBidOpendigit.text = addedPoints.digits
                holder.binding.singBidPoints.text = addedPoints.points
                holder.binding.tvType.text = addedPoints.type

                // The row's item is captured at bind time, so a click removes the bid the row shows
                // even before notifyDataSetChanged has rebound the rows.
                holder.binding.singBidClose.setOnClickListener {
                    // Remove the item shown in this row
                    mList.remove(addedPoints)

                    // Refresh the entire list
                    notifyDataSetChanged()
                    totalUpdateListener?.onTotalUpdate()
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val headerBinding = HeaderBidBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                HeaderViewHolder(headerBinding)
            }

            VIEW_TYPE_ITEM -> {
                val itemBinding = SingleBidPointsTableBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ItemViewHolder(itemBinding)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    // ViewHolder for header (can be minimal as it doesn't need data binding here)
    class HeaderViewHolder(val binding: HeaderBidBinding) : RecyclerView.ViewHolder(binding.root)

    // ViewHolder for list items
    class ItemViewHolder(val binding: SingleBidPointsTableBinding) : RecyclerView.ViewHolder(binding.root)


}
