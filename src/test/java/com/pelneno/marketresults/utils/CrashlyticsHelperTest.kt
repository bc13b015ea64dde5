/*
 * Checks that CrashlyticsHelper forwards each call to Crashlytics, whose stub writes one log line
 * per call under its tag, so the expected list shows both content and order.
 */
package com.pelneno.marketresults.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CrashlyticsHelperTest {

    /**
     * Robolectric's ShadowLog keeps the messages logged under a tag in the order they were
     * written.
     */
    private fun received() = ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg }

    @Test
    fun `the helper's calls reach Crashlytics, typed and in order`() {
        CrashlyticsHelper.setUserId("user-1")
        CrashlyticsHelper.setCustomKey("game", "sp")
        CrashlyticsHelper.setCustomKey("open", true)
        CrashlyticsHelper.setCustomKey("bids", 3)
        CrashlyticsHelper.setCustomKey("wallet", 500L)
        CrashlyticsHelper.setCustomKey("rate", 1.5f)
        CrashlyticsHelper.setCustomKey("share", 0.25)
        CrashlyticsHelper.log("opened")
        // A message with an exception becomes two entries: the message as a log line, then the
        // exception.
        CrashlyticsHelper.recordException("while submitting", IllegalStateException("no server"))
        CrashlyticsHelper.setCrashlyticsCollectionEnabled(false)
        // With collection off this exception leaves no line, while the switches themselves are
        // always logged.
        CrashlyticsHelper.recordException(IllegalStateException("not sent"))
        CrashlyticsHelper.setCrashlyticsCollectionEnabled(true)
        CrashlyticsHelper.recordException(IllegalArgumentException("sent"))

        assertEquals(
            listOf(
                "user: user-1",
                "key game (String) = sp",
                "key open (Boolean) = true",
                "key bids (Int) = 3",
                "key wallet (Long) = 500",
                "key rate (Float) = 1.5",
                "key share (Double) = 0.25",
                "log: opened",
                "log: while submitting",
                "exception: java.lang.IllegalStateException: no server",
                "collection off",
                "collection on",
                "exception: java.lang.IllegalArgumentException: sent"
            ),
            received()
        )
        // forceCrash throws a RuntimeException carrying this message.
        assertEquals("Test Crash from Crashlytics", assertThrows(RuntimeException::class.java) { CrashlyticsHelper.forceCrash() }.message)
    }
}
