/*
 * Holds one IntranetStub server for the whole test JVM. Its URL goes into a system property the
 * first time Intranet.stub is read, so tests read it before building the activity.
 */
package com.weldetra.timetracker

import android.os.Looper
import intranet.IntranetStub
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in intranet (stubs/), started once with its data for the tests and the start command;
 * the app's RemoteService is pointed at it through "intranet.url".
 */
object Intranet {
    val stub = IntranetStub("stubs/intranet.properties", 0).also { System.setProperty("intranet.url", it.url) }
}

/**
 * Runs the main looper, while the app's requests go on in the background, until done() holds.
 */
fun until(done: () -> Boolean) {
    // 400 rounds with a 25 ms sleep cap the wait at about 10 seconds, plus idling time.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("The app did not get there in 10 seconds")
}
