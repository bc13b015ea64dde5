/*
 * Checks SpDpvm's validation, parsing and request building directly, without an activity;
 * Robolectric supplies the main looper and SharedPreferences these rely on.
 */
package com.pelneno.marketresults.bating

import com.google.gson.JsonObject
import com.pelneno.marketresults.session.MySession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

// The rules of SpDpvm that the bid jobs rest on.
@RunWith(RobolectricTestRunner::class)
class SpDpvmTest {

    private val viewModel = SpDpvm()

    @Test
    fun `bid input needs at least 10 points`() {
        viewModel.minBidAmount = 10
        viewModel.enteredDigit = "12"
        viewModel.enteredPoints = "9"
        // 9 is below the minimum, while 10 equals it and passes, so this check is inclusive;
        // success clears validationError to null.
        assertFalse(viewModel.validateBidInput())
        assertEquals("Should be more than minimum 10", viewModel.validationError.value)

        viewModel.enteredPoints = "10"
        assertTrue(viewModel.validateBidInput())
        assertNull(viewModel.validationError.value)
    }

    @Test
    fun `a submission must be covered by the wallet and fall strictly between the limits`() {
        viewModel.currentWalletAmount = 5000
        viewModel.minBidAmount = 10
        viewModel.maxBidAmount = 1000
        // Sets the total bid, then returns the submission message, or null when the bid may be
        // sent.
        val message = { bid: Int -> viewModel.bidAmount = bid; viewModel.validateBidSubmission() }
        assertEquals("Insufficient balance", message(5001))
        // Unlike the input check, a value equal to the minimum or maximum is refused, so with
        // limits 10 and 1000 only 11 to 999 pass. 5001 is over the 5000 wallet.
        assertEquals("Should be more than minimum 10", message(10))
        assertEquals("Should be less than max bid amount 1000", message(1000))
        assertNull(message(11))
        assertNull(message(999))
    }

    @Test
    fun `bid info is kept only when its status is true`() {
        val info = JsonObject().apply {
            addProperty("status", "false")
            addProperty("wallet_amt", "500")
            addProperty("min_bid_amount", 10)
            addProperty("max_bid_amount", "1000")
            addProperty("new_date", "2026-12-16")
        }
        // Status "false" leaves everything unset, so the wallet text is still null.
        viewModel.processBidInfoResponse(Response.success(info))
        assertNull(viewModel.walletAmount.value)

        // A status given as the boolean true is accepted, and a minimum given as a number and a
        // maximum given as a string both parse to Ints.
        info.addProperty("status", true)
        viewModel.processBidInfoResponse(Response.success(info))
        assertEquals("₹ 500", viewModel.walletAmount.value)
        assertEquals(500, viewModel.currentWalletAmount)
        assertEquals(10, viewModel.minBidAmount)
        assertEquals(1000, viewModel.maxBidAmount)
        assertEquals("2026-12-16", viewModel.currentDate)
    }

    @Test
    fun `the submitted bid carries the user, the game, the total and each row`() {
        val context = RuntimeEnvironment.getApplication()
        MySession(context).session_userid = "user-9"
        viewModel.initializeGameData("sp", "7", "Kalyan", "open")
        viewModel.currentDate = "2026-12-16"
        viewModel.session = "Open"
        // Two combinations at 20 points each sort to 123 then 124, and the total is 40.
        viewModel.addPoints(DigitsResponse(true, null, listOf("124", "123")), "20", "Open")

        // buildJson wraps the bid under new_result; an SP row carries an empty closedigits and the
        // session set here.
        val bid = viewModel.buildJson(context).getAsJsonObject("new_result")
        assertEquals("user-9", bid.get("unique_token").asString)
        assertEquals("Kalyan", bid.get("Gamename").asString)
        assertEquals("7", bid.get("gameid").asString)
        assertEquals("sp", bid.get("pana").asString)
        assertEquals("40", bid.get("totalbit").asString)
        assertEquals("2026-12-16", bid.get("bid_date").asString)
        assertEquals(
            """[{"digits":"123","closedigits":"","points":"20","session":"Open"},{"digits":"124","closedigits":"","points":"20","session":"Open"}]""",
            bid.getAsJsonArray("result").toString()
        )
    }
}
