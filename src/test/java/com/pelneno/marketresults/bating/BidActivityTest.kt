/*
 * Drives BidActivity under Robolectric against a local BidServer that is started before each test
 * and stopped after it, with user-1 signed in through MySession. Retrofit callbacks are posted to
 * the main looper, so waitFor idles the looper and polls until the screen reaches the expected
 * state. Each test opens the screen with the four Intent extras and usually waits for the wallet.
 * It then types and clicks as a user would and checks the views and the view model's bid list.
 */
package com.pelneno.marketresults.bating

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import bidserver.BidServer
import com.pelneno.marketresults.R
import com.pelneno.marketresults.retrofit.RetrofitClient
import com.pelneno.marketresults.session.MySession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

// The bid screen, started as the app starts it, against the bid server stand-in of stubs/.
@RunWith(RobolectricTestRunner::class)
class BidActivityTest {

    private lateinit var server: BidServer
    private lateinit var controller: ActivityController<BidActivity>

    private val activity get() = controller.get()
    /**
     * ViewModelProvider on the same activity returns the instance the activity made, so tests read
     * its live list and limits.
     */
    private val viewModel get() = ViewModelProvider(activity)[SpDpvm::class.java]

    @Before
    fun startServer() {
        // A fresh server per test gives every user a 1000 wallet again, on the port that
        // RetrofitClient's default base URL names.
        server = BidServer().start()
        MySession(RuntimeEnvironment.getApplication()).session_userid = "user-1"
    }

    @After
    fun stopServer() = server.stop()

    private fun open(gameType: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), BidActivity::class.java)
            .putExtra(BidActivity.EXTRA_GAME_TYPE, gameType)
            .putExtra(BidActivity.EXTRA_GAME_ID, "7")
            .putExtra(BidActivity.EXTRA_GAME_NAME, "Kalyan")
            .putExtra(BidActivity.EXTRA_GAME_STATUS, "open")
        // setup() runs create, start and resume, so onCreate has already sent the bid-info
        // request.
        controller = Robolectric.buildActivity(BidActivity::class.java, intent).setup()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Up to 300 rounds of idling plus 10 ms sleeps, roughly three seconds, before the test
        // fails.
        repeat(300) {
            // Retrofit callbacks run, and change the views, only when the main looper is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("the screen did not get there in time")
    }

    private fun <T : View> view(id: Int): T = activity.requireViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun add(digits: String, points: String) {
        view<EditText>(R.id.etDigits).setText(digits)
        view<EditText>(R.id.etPoints).setText(points)
        view<Button>(R.id.btnAdd).performClick()
    }

    private fun openWithWallet(gameType: String) {
        open(gameType)
        // The wallet text appears only once bid info has arrived, so the limits are loaded too.
        waitFor { text(R.id.tvWallet) == "₹ 1000" }
    }

    /**
     * Rows only, in list order; the header is not in mList, which is why itemCount is one more.
     */
    private fun bidDigits() = viewModel.pointsAdapter.mList.map { it.digits }

    @Test
    fun `opening a motor game shows its title and wallet, without SP DP TP choices`() {
        openWithWallet("sp")
        assertEquals("Kalyan - SP MOTOR", activity.title)
        assertEquals(View.GONE, view<View>(R.id.spDpTpOptions).visibility)
        assertEquals(10, viewModel.minBidAmount)
        assertEquals(10000, viewModel.maxBidAmount)
    }

    @Test
    fun `opening an SP DP TP game shows its choices`() {
        openWithWallet("spdptp")
        assertEquals("Kalyan - SP DP TP", activity.title)
        assertEquals(View.VISIBLE, view<View>(R.id.spDpTpOptions).visibility)
    }

    @Test
    fun `without a server the screen says it can't connect, also when bids are added`() {
        // The server is stopped before opening, so both the bid-info request and the digit request
        // fail to connect.
        server.stop()
        for (gameType in listOf("sp", "spdptp")) {
            open(gameType)
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Unable to connect to server. Please check your internet connection.", ShadowToast.getTextOfLatestToast())
            // Cleared so that the next waitFor only sees a toast raised after this point.
            ShadowToast.reset()
            add("1", "10")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Unable to connect to server. Please check your internet connection.", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, view<View>(R.id.progressBar).visibility)
            ShadowToast.reset()
        }
    }

    @Test
    fun `adding motor bids lists each combination once, sorted, with the totals`() {
        openWithWallet("dp")
        view<View>(R.id.rbClose).performClick()
        // 21 has the digits 1 and 2, whose DP pannas are 112 and 122; two rows plus the header
        // make 3 items.
        add("21", "10")
        waitFor { viewModel.pointsAdapter.itemCount == 3 }
        // 123 allows six DP pannas. 112 and 122 are already listed and are not added again, giving
        // 6 rows, 7 items and 6 × 10 = 60 points.
        add("123", "10")
        waitFor { viewModel.pointsAdapter.itemCount == 7 }
        assertEquals(listOf("112", "113", "122", "133", "223", "233"), bidDigits())
        assertEquals("Close", viewModel.pointsAdapter.mList[0].type)
        assertEquals("Total points: 60", text(R.id.tvTotalPoints))
        assertEquals("Bids: 6", text(R.id.tvTotalBids))
        assertEquals(View.VISIBLE, view<View>(R.id.btnSubmit).visibility)

        // Empty digits fail the local check, so the toast is there at once and no request is sent.
        add("", "10")
        assertEquals("Please enter valid data", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `adding SP DP TP bids lists the digit's pannas of each chosen kind`() {
        openWithWallet("spdptp")
        view<CheckBox>(R.id.cbSp).isChecked = true
        view<CheckBox>(R.id.cbTp).isChecked = true
        add("1", "10")
        waitFor { viewModel.pointsAdapter.mList.isNotEmpty() }
        // For digit 1 the chart holds pannas whose digit sum ends in 1: 128 and 236 are SP (sum
        // 11) and 777 is TP (sum 21).
        assertTrue(bidDigits().containsAll(listOf("128", "236", "777")))
        // No row may be a DP panna, which has exactly two distinct digits, because only SP and TP
        // are checked.
        assertTrue(bidDigits().all { digits -> digits!!.sumOf { it - '0' } % 10 == 1 && digits.toSet().size != 2 })

        add("12", "10")
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Invalid") == true }
        // The chart has only the single digits 0 to 9, so a two-digit entry is turned down.
        assertEquals("Invalid digit '12'. Available digits: 0, 1, 2, 3, 4, 5, 6, 7, 8, 9", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `a row's delete control removes it and the totals follow`() {
        openWithWallet("sp")
        // The SP pannas of 1234 are 123, 124, 134 and 234, which gives four rows plus the header.
        add("1234", "15")
        waitFor { viewModel.pointsAdapter.itemCount == 5 }
        val list = view<RecyclerView>(R.id.rvPoints)
        // RecyclerView creates child views only after measure and layout. Child 0 is the header
        // and child 1 is the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals("123", list.getChildAt(1).requireViewById<TextView>(R.id.singBidOpendigit).text)

        list.getChildAt(1).requireViewById<View>(R.id.singBidClose).performClick()

        assertEquals(listOf("124", "134", "234"), bidDigits())
        // Three rows remain at 15 points each, 45 in all.
        assertEquals("Total points: 45", text(R.id.tvTotalPoints))
        assertEquals("Bids: 3", text(R.id.tvTotalBids))
    }

    @Test
    fun `submitting sends the bids, lowers the wallet and empties the list`() {
        openWithWallet("sp")
        // Four rows at 25 points make 100, which the server takes from the 1000 wallet, leaving
        // 900.
        add("1234", "25")
        waitFor { viewModel.pointsAdapter.itemCount == 5 }
        view<Button>(R.id.btnSubmit).performClick()
        waitFor { text(R.id.tvWallet) == "₹ 900" }
        assertEquals("Bid of 100 placed", ShadowToast.getTextOfLatestToast())
        assertEquals(0, viewModel.pointsAdapter.itemCount)
        assertEquals("Total points: 0", text(R.id.tvTotalPoints))
        assertEquals(View.GONE, view<View>(R.id.btnSubmit).visibility)
    }

    @Test
    fun `a submission the server turns away says so, hides the progress and keeps the bids`() {
        openWithWallet("sp")
        add("1234", "25")
        waitFor { viewModel.pointsAdapter.itemCount == 5 }
        val bidServer = RetrofitClient.baseUrl
        // The server answers only its four paths, so a request under missing/ gets a 404 instead
        // of a bid. The setter also drops the cached service, so the submission uses this address.
        RetrofitClient.baseUrl = "${bidServer}missing/"
        try {
            view<Button>(R.id.btnSubmit).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            // Restored in finally because RetrofitClient is one shared object and later tests need
            // the working address.
            RetrofitClient.baseUrl = bidServer
        }
        assertEquals("Unable to submit the bid. Please try again.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, view<View>(R.id.progressBar).visibility)
        assertEquals(5, viewModel.pointsAdapter.itemCount)
        assertEquals("₹ 1000", text(R.id.tvWallet))
    }

    @Test
    fun `submitting past the wallet shows the message and sends nothing`() {
        openWithWallet("sp")
        // 4 × 300 = 1200 exceeds the 1000 wallet, so the local check refuses and the toast can be
        // read without waiting.
        add("1234", "300")
        waitFor { viewModel.pointsAdapter.itemCount == 5 }
        view<Button>(R.id.btnSubmit).performClick()
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        assertEquals("₹ 1000", text(R.id.tvWallet))
    }

    @Test
    fun `leaving the screen empties the list`() {
        openWithWallet("sp")
        add("123", "10")
        waitFor { viewModel.pointsAdapter.itemCount == 2 }
        val adapter = viewModel.pointsAdapter
        // Destroying without a configuration change clears the activity's ViewModelStore. The
        // adapter was read beforehand so it can still be checked afterwards.
        controller.pause().stop().destroy()
        assertEquals(0, adapter.itemCount)
    }
}
