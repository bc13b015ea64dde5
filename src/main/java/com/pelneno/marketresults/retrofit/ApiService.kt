/*
 * Declares the bid server's four POST calls for Retrofit; each sends a Gson JsonObject body and
 * returns an unstarted Call. The paths have no leading slash, so they resolve beneath the base
 * URL, path included.
 */
package com.pelneno.marketresults.retrofit

import com.google.gson.JsonObject
import com.pelneno.marketresults.bating.DigitsResponse
import com.pelneno.marketresults.bating.SpDpTpResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("Bid_window_currentdate")
    fun Bid_window_currentdate(@Body body: JsonObject): Call<JsonObject>

    @POST("getDigits")
    fun getDigits(@Body body: JsonObject): Call<DigitsResponse?>

    @POST("getSpDpTpDigits")
    fun getSpDpTpDigits(@Body body: JsonObject): Call<SpDpTpResponse?>

    @POST("SubmitBidApi")
    fun SubmitBidApi(@Body body: JsonObject): Call<JsonObject?>
}
