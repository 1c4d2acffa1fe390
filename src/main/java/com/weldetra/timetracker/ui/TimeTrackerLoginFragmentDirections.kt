/*
 * Supplies the same argument-free manual log navigation action, keyed by the shared
 * action_manual_log id.
 */
package com.weldetra.timetracker.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.velforo.R

class TimeTrackerLoginFragmentDirections private constructor() {
  companion object {
    fun actionManualLog(): NavDirections = ActionOnlyNavDirections(R.id.action_manual_log)
  }
}
