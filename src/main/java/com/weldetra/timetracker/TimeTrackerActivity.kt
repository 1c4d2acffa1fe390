/*
 * Inflates the time tracker layout on creation, and on an authentication failure shows an error
 * toast, then closes with a cancelled result.
 */
package com.weldetra.timetracker

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.weldetra.timetracker.util.toast
import com.velforo.R

class TimeTrackerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_tracker)
    }

    fun forceLogout() {
        toast(getString(R.string.error_unauthenticated))

        val intent = Intent().apply {
            putExtra("logout", true)
        }
        // The "logout" extra lets the calling screen tell this forced exit apart from a cancel
        // that carries no data.
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }
}
