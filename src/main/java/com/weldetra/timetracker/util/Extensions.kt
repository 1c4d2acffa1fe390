/*
 * UI helpers shared by the fragments: a short toast, and render, which maps a Resource's status to
 * the progress bar and to messages.
 */
package com.weldetra.timetracker.util

import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.velforo.R
import com.weldetra.timetracker.data.remote.BaseResponse

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Shows the progress bar while the call is loading and the response's message when it fails, and
 * runs onSuccess once it succeeds.
 */
fun <T> Fragment.render(resource: Resource<T>, progress: View, onSuccess: () -> Unit) {
    progress.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
    when (resource.status) {
        Status.SUCCESS -> onSuccess()
        // The message is used only when data is a BaseResponse. Any other data, or a null message,
        // shows the generic error string.
        Status.ERROR -> requireContext().toast(
            (resource.data as? BaseResponse)?.message ?: getString(R.string.error_unknown)
        )
        Status.LOADING -> Unit
    }
}
