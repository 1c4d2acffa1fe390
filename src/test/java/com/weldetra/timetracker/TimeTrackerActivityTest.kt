/*
 * Robolectric tests that drive TimeTrackerActivity against the IntranetStub server: sign-in, a
 * rejected password, the spinners' contents, saving a record and signing out. Each test builds a
 * fresh activity, but the server and its records persist across tests. For that reason, assertions
 * compare against a remembered count or the last entry. until() bridges the background requests by
 * idling the main looper.
 */
package com.weldetra.timetracker

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.navigation.Navigation
import com.velforo.R
import com.weldetra.timetracker.ui.TimeTrackerLoginFragmentDirections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TimeTrackerActivityTest {
    private val stub = Intranet.stub
    private lateinit var activity: TimeTrackerActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(TimeTrackerActivity::class.java).setup().get()
    }

    private fun screen() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    private fun spinner(id: Int) = activity.findViewById<Spinner>(id)!!

    /** Presses the button and returns the text of the toast that follows. */
    private fun toastAfterPressing(id: Int): String {
        // Counting shown toasts, rather than reading the latest one, keeps an earlier toast from
        // being taken as the answer.
        val shown = ShadowToast.shownToastCount()
        activity.findViewById<Button>(id)!!.performClick()
        until { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun signIn() {
        type(R.id.username, "alice")
        type(R.id.password, "secret")
        activity.findViewById<Button>(R.id.sign_in)!!.performClick()
        // Waiting for the project spinner to fill, not just for navigation, ensures the fetched
        // items have arrived before a test picks from them.
        until { screen() == R.id.timeLoggerFragment && spinner(R.id.project).count > 0 }
    }

    @Test
    fun startsOnTheLoginScreen() {
        assertEquals(R.id.timeTrackerLoginFragment, screen())
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndStays() {
        type(R.id.username, "alice")
        type(R.id.password, "wrong")
        assertEquals("Wrong username or password", toastAfterPressing(R.id.sign_in))
        assertEquals(R.id.timeTrackerLoginFragment, screen())
    }

    @Test
    fun signingInShowsTimeTypesAndProjectsFetchedWithTheSessionCookie() {
        signIn()
        val types = spinner(R.id.time_type)
        assertEquals(listOf("Development", "Meeting", "Support"), (0 until types.count).map { types.getItemAtPosition(it).toString() })
        assertEquals("Intranet", spinner(R.id.project).selectedItem.toString())
        // The project request must have carried the session cookie, which shows the stored cookie
        // goes with later calls.
        assertTrue(stub.lastCookies["project"]!!.startsWith("timetracker_session="))
    }

    @Test
    fun savesARecordWithGoodFieldsOnly() {
        signIn()
        // Positions 1 and 2 are expected to send ids "2" and "3", as the map asserted below shows.
        spinner(R.id.time_type).setSelection(1)
        spinner(R.id.project).setSelection(2)
        type(R.id.date, "2026-12-16")
        type(R.id.hours, "25")
        type(R.id.description, "Planning")
        val kept = stub.records.size
        // The server refuses 25 hours, and its message reaches the toast through render.
        assertEquals("Hours must be above 0 and at most 24", toastAfterPressing(R.id.save))
        assertEquals(kept, stub.records.size)

        type(R.id.hours, "7.5")
        assertEquals(activity.getString(R.string.record_saved), toastAfterPressing(R.id.save))
        assertEquals(mapOf("type" to "2", "project" to "3", "date" to "2026-12-16", "hours" to "7.5",
            "description" to "Planning"), stub.records.last())
    }

    @Test
    fun signingOutReturnsToLoginAndTheNextRequestForcesSignOut() {
        signIn()
        activity.findViewById<Button>(R.id.sign_out)!!.performClick()
        until { screen() == R.id.timeTrackerLoginFragment }
        // The stored session cookie does not go with the task=auth request.
        assertEquals("", stub.lastCookies["auth"])

        // Reopening the logger screen after sign-out makes fetchData run without a session. The
        // test expects this to lead to forceSignOut and the activity finishing with a logout
        // result.
        Navigation.findNavController(activity, R.id.nav_host_fragment)
            .navigate(TimeTrackerLoginFragmentDirections.actionManualLog())
        until { activity.isFinishing }
        assertEquals(activity.getString(R.string.error_unauthenticated), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("logout", false))
    }
}
