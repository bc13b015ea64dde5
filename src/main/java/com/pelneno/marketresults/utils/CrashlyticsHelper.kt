package com.pelneno.marketresults.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsHelper {

    /**
     * getInstance runs when this object is first used, so Firebase must be initialised before any
     * call here.
     */
    private val crashlytics = FirebaseCrashlytics.getInstance()

    // Log a nonfatal exception
    fun recordException(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }

    // Log a custom key-value for additional context
    fun setCustomKey(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }

    /**
     * The typed overloads keep each value's type in the report instead of turning it into text.
     */
    fun setCustomKey(key: String, value: Boolean) {
        crashlytics.setCustomKey(key, value)
    }

    fun setCustomKey(key: String, value: Int) {
        crashlytics.setCustomKey(key, value)
    }

    fun setCustomKey(key: String, value: Long) {
        crashlytics.setCustomKey(key, value)
    }

    fun setCustomKey(key: String, value: Float) {
        crashlytics.setCustomKey(key, value)
    }

    fun setCustomKey(key: String, value: Double) {
        crashlytics.setCustomKey(key, value)
    }

    // Log a breadcrumb message
    fun log(message: String) {
        crashlytics.log(message)
    }

    // Set user identifier
    fun setUserId(userId: String) {
        crashlytics.setUserId(userId)
    }

    // Force a test crash
    fun forceCrash() {
        // Always throws, and left uncaught it ends the app with a fatal report.
        throw RuntimeException("Test Crash from Crashlytics")
    }

    /**
     * Enable/disable Crashlytics data collection
     */
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        crashlytics.setCrashlyticsCollectionEnabled(enabled)
    }

    /**
     * Log exception with a custom message for context
     */
    fun recordException(message: String, throwable: Throwable) {
        // The message is logged first so it is attached to the nonfatal report recorded next.
        crashlytics.log(message)
        crashlytics.recordException(throwable)
    }
}
