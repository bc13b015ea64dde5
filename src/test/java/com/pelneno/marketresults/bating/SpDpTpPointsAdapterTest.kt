/*
 * Exercises the points adapter on its own: adding lists, reading positions and view types, and
 * deleting a row through its bound view.
 */
package com.pelneno.marketresults.bating

import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpDpTpPointsAdapterTest {

    @Test
    fun `rows sit sorted and once each under a header, and a row's delete control removes that row`() {
        val adapter = SpDpTpPointsAdapter()
        var totalUpdates = 0
        adapter.setOnTotalUpdateListener(object : SpDpTpPointsAdapter.OnTotalUpdateListener {
            override fun onTotalUpdate() { totalUpdates++ }
        })
        assertEquals(0, adapter.itemCount)

        adapter.updateDataAndIgnoreDuplicate(listOf(AddedPoints("130", "10"), AddedPoints("12", "10"), AddedPoints(null, "10")))
        // The second 130 is a duplicate and is skipped along with its 20 points, and the null
        // digits never appear. Rows sort as strings, so 05 comes before 12 and x comes last.
        adapter.updateDataAndIgnoreDuplicate(listOf(AddedPoints("130", "20"), AddedPoints("x", "10"), AddedPoints("05", "10")))
        assertEquals(listOf("05", "12", "130", "x"), adapter.mList.map { it.digits })
        assertEquals("10", adapter.mList[2].points)
        assertEquals(5, adapter.itemCount)
        assertEquals(0, adapter.getItemViewType(0))
        // Type 0 is the header at position 0 and type 1 is a row.
        assertEquals(1, adapter.getItemViewType(1))

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2)) as SpDpTpPointsAdapter.ItemViewHolder
        // Position 2 is the second row, 12, because the header takes position 0.
        adapter.onBindViewHolder(row, 2)
        assertEquals("12", row.binding.singBidOpendigit.text)
        row.binding.singBidClose.performClick()
        assertEquals(listOf("05", "130", "x"), adapter.mList.map { it.digits })
        assertEquals(1, totalUpdates)
    }
}
