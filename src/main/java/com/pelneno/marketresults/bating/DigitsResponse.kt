package com.pelneno.marketresults.bating

// The server's answer to getDigits: the combinations of the entered number, or status false and msg.
data class DigitsResponse(
    val status: Boolean? = null,
    val msg: String? = null,
    val combinations: List<String>? = null
)
