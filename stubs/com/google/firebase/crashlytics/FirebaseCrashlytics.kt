// Stand-in for Firebase Crashlytics, which no registry here serves: it sends nothing and writes
// each call it receives to Android's log under the tag "FirebaseCrashlytics".
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private var collectionEnabled = true

    fun recordException(throwable: Throwable) = report("exception: $throwable")

    fun setCustomKey(key: String, value: String) = report("key $key (String) = $value")

    fun setCustomKey(key: String, value: Boolean) = report("key $key (Boolean) = $value")

    fun setCustomKey(key: String, value: Int) = report("key $key (Int) = $value")

    fun setCustomKey(key: String, value: Long) = report("key $key (Long) = $value")

    fun setCustomKey(key: String, value: Float) = report("key $key (Float) = $value")

    fun setCustomKey(key: String, value: Double) = report("key $key (Double) = $value")

    fun log(message: String) = report("log: $message")

    fun setUserId(identifier: String) = report("user: $identifier")

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
        Log.i(TAG, "collection ${if (enabled) "on" else "off"}")
    }

    // While collection is off nothing is recorded, as the real service then sends nothing.
    private fun report(entry: String) {
        if (collectionEnabled) Log.i(TAG, entry)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        /**
         * Gives one shared instance with no setup, unlike Crashlytics, whose getInstance throws
         * when the default FirebaseApp is not initialized.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}
