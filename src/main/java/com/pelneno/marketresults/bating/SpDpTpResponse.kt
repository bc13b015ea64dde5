/*
 * Gson fills these by property name, so the names here must match the server's JSON keys exactly,
 * underscores and case included.
 */
package com.pelneno.marketresults.bating

// The server's SP/DP/TP chart: for each single digit, the pannas of each kind.
data class SpDpTpResponse(
    val sp_digits: List<SpDpTpDigit>? = null,
    val dp_digits: List<SpDpTpDigit>? = null,
    val tp_digits: List<SpDpTpDigit>? = null
)

data class SpDpTpDigit(
    val single_digit: String? = null,
    val numbersList: List<String> = emptyList()
)
