/*
 * Interactive loop run as a JUnit test under Robolectric. Each round waits until the app is idle,
 * prints any new toast and the visible screen, then reads one command from standard input. The
 * first word of the command is resolved as a view id and applied to that view. Intranet.stub is
 * read first so the server and its URL exist before the activity makes requests. The loop ends on
 * quit, at end of input or when the activity finishes.
 */
package com.weldetra.timetracker

import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.velforo.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The README's start command: TimeTrackerActivity under Robolectric, talking to the stand-in
 * intranet. The screen is printed as text; "<view> <text>" fills a field, "<view> <number>" picks
 * from a list, "<view>" presses a button and "quit" stops.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun run() {
        Intranet.stub
        val activity = Robolectric.buildActivity(TimeTrackerActivity::class.java).setup().get()
        val input = System.`in`.bufferedReader()
        var toast: Toast? = null
        while (true) {
            // A request starts a moment after its button: wait until nothing has loaded for a while.
            var quiet = 0
            until {
                // Counts consecutive polls with no visible progress bar or with a finishing
                // activity. More than 10 polls, about 11 × 25 ms = 275 ms, counts as quiet.
                if (activity.isFinishing || activity.findViewById<View>(R.id.progress)?.isShown != true) quiet++ else quiet = 0
                quiet > 10
            }
            // The toast object itself, not its text, tells a new toast from one already printed,
            // so a repeated message is still shown.
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast()
                println("! ${ShadowToast.getTextOfLatestToast()}")
            }
            if (activity.isFinishing) return println("The app has closed.")
            screen(activity.findViewById(R.id.nav_host_fragment)!!).forEach(::println)
            print("> ")
            val line = input.readLine()?.trim() ?: return
            if (line == "quit") return
            val value = line.substringAfter(' ', "")
            // Spinner numbers are 1-based on screen. A missing or non-numeric number gives 0 - 1 =
            // position -1.
            when (val view = activity.findViewById<View>(activity.resources.getIdentifier(line.substringBefore(' '), "id", "com.velforo"))) {
                is Spinner -> view.setSelection((value.toIntOrNull() ?: 0) - 1)
                is EditText -> view.setText(value)
                is Button -> view.performClick()
                else -> println("! No such field or button")
            }
        }
    }

    private fun screen(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        // Spinners are ViewGroups too, so they are excluded here and printed as one line instead
        // of walked.
        if (view is ViewGroup && view !is Spinner) return (0 until view.childCount).flatMap { screen(view.getChildAt(it)) }
        val name = if (view.id == View.NO_ID) return emptyList() else view.resources.getResourceEntryName(view.id)
        return listOf(when (view) {
            is Spinner -> "$name: " + (0 until view.count).joinToString("  ") {
                "${it + 1}. ${view.getItemAtPosition(it)}" + if (it == view.selectedItemPosition) " (chosen)" else ""
            }
            is EditText -> "$name: " + if (view.text.isEmpty()) "(${view.hint})"
                else if (view.inputType and InputType.TYPE_TEXT_VARIATION_PASSWORD != 0) "*".repeat(view.text.length)
                else view.text
            is Button -> "[$name] ${view.text}"
            else -> return emptyList()
        })
    }
}
