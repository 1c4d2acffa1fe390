/*
 * Supplies the argument-free navigation action for the manual log action id, so callers navigate
 * without building it themselves.
 */
package com.weldetra.timetracker.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.velforo.R

class TimeLoggerFragmentDirections private constructor() {
  companion object {
    fun actionManualLog(): NavDirections = ActionOnlyNavDirections(R.id.action_manual_log)
  }
}
