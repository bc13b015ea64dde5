/*
 * Sends debug messages to Android's log under one fixed app tag.
 */
package com.pelneno.marketresults

import android.util.Log

object CommonUtils {

    // The app's debug log
    fun commonLog(message: String) {
        Log.d("MarketResults", message)
    }
}
