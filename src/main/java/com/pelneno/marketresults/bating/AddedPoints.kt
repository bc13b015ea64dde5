/*
 * Data record for one entry, with every field an optional string defaulting to null.
 */
package com.pelneno.marketresults.bating

/**
 * Generated equals compares all five fields, so the adapter's row removal takes the first fully
 * equal entry.
 */
data class AddedPoints(
    val digits: String? = null,
    val points: String? = null,
    val type: String? = null,
    val motorType: String? = null,
    val digit: String? = null,

)
