/*
 * Collects single, double and triple panna bids for one game, totals them, checks them against the
 * wallet and bid limits, and submits them over Retrofit. initializeGameData sets the game fields
 * first, and getBidInfo then fetches the wallet and limits, which processBidInfoResponse reads
 * from the bidResponse value. Entered digits become AddedPoints rows in one of two ways: getDigits
 * fetches server combinations that addPoints turns into rows, and getDigitsSpDpTp looks the digit
 * up in three locally filled maps. Each change to the shared pointsAdapter list made here is
 * followed by updateTotalUI. validateBidSubmission gates submitBid, and resetAfterSuccessfulBid
 * deducts the total locally and empties the list.
 */
package com.pelneno.marketresults.bating

import M2.a_2
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelneno.marketresults.CommonUtils.commonLog
import com.pelneno.marketresults.retrofit.RetrofitClient
import com.pelneno.marketresults.session.MySession
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SpDpvm : ViewModel() {

    // UI State Data Classes
    data class UIState(
        val isLoading: Boolean = false,
        val showSpDpTpOptions: Boolean = false,
        val errorMessage: String? = null
    )

    /**
     * Both fields hold the raw JSON text with double quotes removed, so status is compared as a
     * string such as "true".
     */
    data class BidSubmit(val status: String, val msg: String)

    // LiveData for UI state
    private val _uiState = MutableLiveData<UIState>()
    val uiState: LiveData<UIState> = _uiState

    /**
     * Shared error channel for input checks, server messages and network failures from every
     * request here; validateBidInput posts null to clear it.
     */
    private val _validationError = MutableLiveData<String?>()
    val validationError: LiveData<String?> = _validationError

    private val _showSubmitButton = MutableLiveData<Boolean>()
    val showSubmitButton: LiveData<Boolean> = _showSubmitButton

    private val _totalAmount = MutableLiveData<Int>()
    val totalAmount: LiveData<Int> = _totalAmount

    private val _totalBids = MutableLiveData<Int>()
    val totalBids: LiveData<Int> = _totalBids

    private val _walletAmount = MutableLiveData<String>()
    val walletAmount: LiveData<String> = _walletAmount

    private val _availableDigits = MutableLiveData<List<String>>()
    val availableDigits: LiveData<List<String>> = _availableDigits

    private val _gameTitle = MutableLiveData<String>()
    val gameTitle: LiveData<String> = _gameTitle

    var gameType: String? = null
    var enteredDigit: String = ""
    var enteredPoints: String = ""
    /**
     * Mirrors _totalAmount and is written only by updateTotalUI and resetAfterSuccessfulBid, so
     * validateBidSubmission sees the last computed total.
     */
    var bidAmount = 0
    /**
     * Filled by processBidInfoResponse and then only lowered locally by resetAfterSuccessfulBid;
     * nothing here fetches it again.
     */
    var currentWalletAmount = 0
    var minBidAmount = 0
    var maxBidAmount = 0
    /**
     * These three flags are read only by getDigitsSpDpTp to decide which maps to search.
     */
    var spSelected = false
    var dpSelected = false
    var tpSelected = false
    var gameId: String? = null
    var gameName: String? = null
    var gameStatus: String? = null

    /**
     * The adapter's mList is the single list of bid rows that totals, buildJson and the reset all
     * read.
     */
    val pointsAdapter = SpDpTpPointsAdapter()

    /**
     * Holds null when the HTTP call fails with a non-success code.
     */
    val digitsResponse = MutableLiveData<DigitsResponse?>()

    val bidSubmitResponse = MutableLiveData<BidSubmit?>()
    val bidResponse = MutableLiveData<Response<JsonObject>?>()
    /**
     * Carries View.VISIBLE or View.GONE, set before each request and cleared in its callbacks.
     */
    val progress = MutableLiveData<Int>()

    /**
     * Stays empty until processBidInfoResponse runs, and is sent as bid_date.
     */
    var currentDate: String = ""
    /**
     * Assigned from outside this class; sent both as the top-level session and on each row built
     * by getDigitsSpDpTp.
     */
    var session = ""

    /**
     * Keyed by single_digit, with a null key stored as ""; each fetch overwrites matching keys but
     * never clears the maps.
     */
    var spDigitsMap: MutableMap<String, List<String>> = mutableMapOf()
    var dpDigitsMap: MutableMap<String, List<String>> = mutableMapOf()
    var tpDigitsMap: MutableMap<String, List<String>> = mutableMapOf()

    /**
     * Every combination gets the same points and session text, so three combinations with "10" add
     * three rows worth 30 in total. A null combinations list yields an empty list, and the
     * returned list holds every row built here, whatever the adapter keeps.
     */
    fun addPoints(response: DigitsResponse, points: String, sessionText: String): MutableList<AddedPoints> {
        val list = mutableListOf<AddedPoints>()
        response.combinations?.forEach {
            list.add(AddedPoints(it, points, sessionText, gameType))
        }
        pointsAdapter.updateDataAndIgnoreDuplicate(list)
        updateTotalUI()

        return list
    }

    /**
     * Called by submitBid at send time, so the body reflects the rows present at that moment.
     */
    fun buildJson(context: Context): JsonObject {

        val jsonObject = JsonObject()
        jsonObject.addProperty("app_key", a_2().a())
        jsonObject.addProperty("env_type", "Prod")

        val newResult = JsonObject().apply {
            addProperty("unique_token", MySession(context).session_userid)
            addProperty("Gamename", gameName)
            // If updateTotalUI has never run, value is null and the text "null" is sent.
            addProperty("totalbit", totalAmount.value.toString())
            addProperty("gameid", gameId)
            addProperty("pana",  gameType)
            addProperty("bid_date", currentDate)
            addProperty("session", session)
        }

        val result = JsonArray()

        // One result entry per adapter row, in list order.
        pointsAdapter.mList.forEach { addedPoint ->
            result.add(JsonObject().apply {
                addProperty("digits", addedPoint.digits)
                addProperty("closedigits", "")
                addProperty("points", addedPoint.points)
                addProperty("session", addedPoint.type)
            })
        }

        newResult.add("result", result)
        jsonObject.add("new_result", newResult)

        return jsonObject
    }

    /**
     * Only successful HTTP responses are published to bidResponse; a non-success code is dropped
     * with no error, and the JSON status field is checked later in processBidInfoResponse.
     */
    fun getBidInfo(context: Context) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("app_key", a_2().a())
        jsonObject.addProperty("env_type", "Prod")

        jsonObject.addProperty("unique_token", MySession(context).session_userid)
        jsonObject.addProperty("game_id", gameId)

        RetrofitClient.getService().Bid_window_currentdate(jsonObject).enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    bidResponse.value = response
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                _validationError.value = "Unable to connect to server. Please check your internet connection."
                commonLog("getBidInfo failed: ${t.message}")
            }
        })
    }

    fun getDigits() {
        progress.value = View.VISIBLE
        val jsonObject = JsonObject()
        jsonObject.addProperty("app_key", a_2().a())
        jsonObject.addProperty("env_type", "Prod")
        jsonObject.addProperty("number", enteredDigit)
        jsonObject.addProperty("panna", gameType)

        RetrofitClient.getService().getDigits(jsonObject).enqueue(object : Callback<DigitsResponse?> {
            override fun onResponse(call: Call<DigitsResponse?>, response: Response<DigitsResponse?>) {
                progress.value = View.GONE
                if (response.isSuccessful) {
                    // Only an explicit false counts as rejection, so a body with no status, or no
                    // body at all, is still published to digitsResponse.
                    if (response.body()?.status != false) {
                        digitsResponse.value = response.body()
                    } else {
                        _validationError.value = response.body()?.msg
                    }
                } else {
                    digitsResponse.value = null
                }
            }

            override fun onFailure(call: Call<DigitsResponse?>, t: Throwable) {
                progress.value = View.GONE
                _validationError.value = "Unable to connect to server. Please check your internet connection."
            }
        })
    }

    /**
     * Unlike getDigits, this fills all three maps in one request and then builds rows locally from
     * enteredDigit.
     */
    fun getDigitsSpDpTp() {
        progress.value = View.VISIBLE

        val jsonObject = JsonObject().apply {
            addProperty("app_key", "YOUR_APP_KEY")
            addProperty("env_type", "1")
            addProperty("option", "spdptp")
        }

        RetrofitClient.getService().getSpDpTpDigits(jsonObject).enqueue(object : Callback<SpDpTpResponse?> {
            override fun onResponse(call: Call<SpDpTpResponse?>, response: Response<SpDpTpResponse?>) {
                progress.value = View.GONE
                commonLog("response.... : $response")
                if (response.isSuccessful) {
                    commonLog("response : ${response.body().toString()}")

                    response.body()?.sp_digits?.forEach { digit ->
                        spDigitsMap[digit.single_digit ?: ""] = digit.numbersList
                    }

                    response.body()?.dp_digits?.forEach { digit ->
                        dpDigitsMap[digit.single_digit ?: ""] = digit.numbersList
                    }

                    response.body()?.tp_digits?.forEach { digit ->
                        tpDigitsMap[digit.single_digit ?: ""] = digit.numbersList
                    }

                    commonLog("dpDigitsMap keys: ${dpDigitsMap.keys}")
                    commonLog("tpDigitsMap keys: ${tpDigitsMap.keys}")
                    commonLog("spDigitsMap keys: ${spDigitsMap.keys}")

                    // Build list based on selection and entered digit
                    val list = mutableListOf<AddedPoints>()

                    commonLog("Building list - enteredDigit: '$enteredDigit', spSelected: $spSelected, dpSelected: $dpSelected, tpSelected: $tpSelected")

                    // Maps are searched in SP, DP, TP order and their rows are concatenated; with
                    // SP and DP both selected and three SP plus two DP numbers for the digit, five
                    // rows are built.
                    if (spSelected) {
                        val spNumbers = spDigitsMap[enteredDigit]
                        commonLog("SP numbers found: $spNumbers")
                        spNumbers?.forEach {
                            list.add(AddedPoints(it, enteredPoints, session, gameType))
                        }
                        commonLog("SP: Added ${spNumbers?.size ?: 0} items to list")
                    }
                    if (dpSelected) {
                        val dpNumbers = dpDigitsMap[enteredDigit]
                        commonLog("DP numbers found: $dpNumbers")
                        dpNumbers?.forEach {
                            list.add(AddedPoints(it, enteredPoints, session, gameType))
                        }
                        commonLog("DP: Added ${dpNumbers?.size ?: 0} items to list")
                    }
                    if (tpSelected) {
                        val tpNumbers = tpDigitsMap[enteredDigit]
                        commonLog("TP numbers found: $tpNumbers")
                        tpNumbers?.forEach {
                            list.add(AddedPoints(it, enteredPoints, session, gameType))
                        }
                        commonLog("TP: Added ${tpNumbers?.size ?: 0} items to list")
                    }

                    commonLog("Total list size before adapter update: ${list.size}")
                    if (list.isEmpty()) {
                        // Only the first selected map's keys are listed, so with SP and DP both
                        // selected the message shows SP digits alone.
                        val availableDigits = if (spSelected) spDigitsMap.keys.sorted().joinToString(", ") else if (dpSelected) dpDigitsMap.keys.sorted().joinToString(", ") else if (tpSelected) tpDigitsMap.keys.sorted().joinToString(", ") else ""
                        _validationError.value = "Invalid digit '$enteredDigit'. Available digits: $availableDigits"
                    } else {
                        // Clearing first makes each call replace the previous rows, whereas
                        // addPoints appends to them.
                        pointsAdapter.mList.clear() // Clear adapter before updating
                        pointsAdapter.updateDataAndIgnoreDuplicate(list)
                        updateTotalUI()
                    }
                } else {
                    // Progress is already hidden, but no validation error is posted here.
                    commonLog("response not success...")
                }
            }

            override fun onFailure(call: Call<SpDpTpResponse?>, t: Throwable) {
                commonLog("response failed... : $t")
                progress.value = View.GONE
                _validationError.value = "Unable to connect to server. Please check your internet connection."
            }
        })
    }

    // Initialize game data
    fun initializeGameData(gameType: String?, gameId: String?, gameName: String?, gameStatus: String?) {
        this.gameType = gameType
        this.gameId = gameId
        this.gameName = gameName
        this.gameStatus = gameStatus

        // Any other game type gives an empty suffix, so the title reads "name - ".
        val suffix = when (gameType) {
            "sp" -> "SP MOTOR"
            "dp" -> "DP MOTOR"
            "spdptp" -> "SP DP TP"
            else -> ""
        }

        _gameTitle.value = "$gameName - $suffix"
        // The SP/DP/TP option controls are shown only for the "spdptp" game type.
        _uiState.value = UIState(showSpDpTpOptions = gameType == "spdptp")
    }

    override fun onCleared() {
        super.onCleared()
        // Empties the shared bid list when the ViewModel is destroyed.
        pointsAdapter.clearAll()
    }

    // Process bid info response
    fun processBidInfoResponse(responseValues: Response<JsonObject>) {
        // toString on a JsonElement keeps the quotes, so they are stripped before comparing; a
        // missing status becomes "null" and the block is skipped. For example wallet_amt "500"
        // becomes 500.
        if (responseValues.body()?.get("status").toString().replace("\"", "") == "true") {
            val walletAmount = responseValues.body()?.get("wallet_amt").toString().replace("\"", "")
            val minBid = responseValues.body()?.get("min_bid_amount").toString().replace("\"", "")
            val maxBid = responseValues.body()?.get("max_bid_amount").toString().replace("\"", "")
            currentDate = responseValues.body()?.get("new_date").toString().replace("\"", "")

            currentWalletAmount = walletAmount.toInt()
            _walletAmount.value = "₹ $walletAmount"
            minBidAmount = minBid.toInt()
            maxBidAmount = maxBid.toInt()
        }
    }

    fun setSelections(spSelected: Boolean, dpSelected: Boolean, tpSelected: Boolean) {
        this.spSelected = spSelected
        this.dpSelected = dpSelected
        this.tpSelected = tpSelected
    }

    fun updateTotalUI() {
        // Sum of all added points; non-numeric entries count as 0
        val total = pointsAdapter.mList.sumOf { addedPoint ->
            addedPoint.points?.toIntOrNull() ?: 0
        }
        bidAmount = total
        _totalAmount.value = total
        _totalBids.value = pointsAdapter.mList.size
        _showSubmitButton.value = total > 0
    }

    // Validate bid input
    fun validateBidInput(): Boolean {
        // Only the lower limit is checked here; the maximum and balance are checked on the full
        // total in validateBidSubmission.
        if (enteredDigit.isEmpty() || enteredPoints.isEmpty()) {
            _validationError.value = "Please enter valid data"
            return false
        }

        val points = enteredPoints.toInt()
        if (points < minBidAmount) {
            _validationError.value = "Should be more than minimum $minBidAmount"
            return false
        }

        _validationError.value = null
        return true
    }

    // Validate final bid submission
    fun validateBidSubmission(): String? {
        // Checks run in order and the first match wins. With wallet 100, min 10 and max 1000, a
        // total of 150 fails on balance, while a total of exactly 10 fails the minimum because the
        // test uses <=.
        return when {
            bidAmount > currentWalletAmount -> "Insufficient balance"
            bidAmount <= minBidAmount -> "Should be more than minimum $minBidAmount"
            bidAmount >= maxBidAmount -> "Should be less than max bid amount $maxBidAmount"
            else -> null
        }
    }

    // Submit bid
    fun submitBid(context: Context) {
        progress.value = View.VISIBLE
        // A successful HTTP reply is always published to bidSubmitResponse, and observers must
        // read status to tell acceptance from rejection.
        RetrofitClient.getService().SubmitBidApi(buildJson(context)).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                progress.value = View.GONE
                if (response.isSuccessful) {
                    val msg = response.body()?.get("msg").toString().replace("\"", "")
                    val status = response.body()?.get("status").toString().replace("\"", "")
                    bidSubmitResponse.value = BidSubmit(status, msg)
                } else {
                    _validationError.value = "Unable to submit the bid. Please try again."
                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                // A network failure shows a Toast with the passed context instead of posting to
                // validationError.
                Toast.makeText(context, "Unable to Connect to Internet", Toast.LENGTH_LONG).show()
                progress.value = View.GONE
            }
        })
    }

    // Reset after successful bid
    fun resetAfterSuccessfulBid() {
        // The wallet is lowered before bidAmount is zeroed, and the order matters: 500 minus 120
        // leaves 380. Reversing the steps would deduct nothing.
        currentWalletAmount -= bidAmount
        _walletAmount.value = "₹ $currentWalletAmount"
        bidAmount = 0
        pointsAdapter.clearAll()
        updateTotalUI()
    }
}
