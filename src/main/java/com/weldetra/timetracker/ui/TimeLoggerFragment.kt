/*
 * Screen for logging hours. Both spinners are filled from the activity-scoped TimeTrackerViewModel
 * that the sign-in screen also uses. fetchData() is called each time the view is created. Save and
 * Sign out each start a new call, and each call's result goes through render, which toggles the
 * progress bar and shows error messages. forceSignOut hands control to the activity's forceLogout.
 */
package com.weldetra.timetracker.ui

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment

import com.weldetra.timetracker.TimeTrackerActivity
import com.weldetra.timetracker.data.local.DataItem
import com.weldetra.timetracker.util.render
import com.weldetra.timetracker.util.toast
import com.weldetra.timetracker.viewmodel.TimeTrackerViewModel
import com.velforo.R

class TimeLoggerFragment : Fragment(R.layout.fragment_time_logger) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity()).get(TimeTrackerViewModel::class.java)
        val timeType = view.findViewById<Spinner>(R.id.time_type)!!
        val project = view.findViewById<Spinner>(R.id.project)!!
        val date = view.findViewById<EditText>(R.id.date)!!
        val hours = view.findViewById<EditText>(R.id.hours)!!
        val description = view.findViewById<EditText>(R.id.description)!!
        val progress = view.findViewById<ProgressBar>(R.id.progress)!!

        viewModel.timeTypes.observe(viewLifecycleOwner) { timeType.adapter = adapter(it) }
        viewModel.projects.observe(viewLifecycleOwner) { project.adapter = adapter(it) }
        viewModel.forceSignOut.observe(viewLifecycleOwner) {
            // The flag is cleared before leaving so that a later observer of the same
            // activity-scoped view model does not act on it again.
            if (it == true) {
                viewModel.resetForceSignOut()
                (requireActivity() as TimeTrackerActivity).forceLogout()
            }
        }
        viewModel.fetchData().observe(viewLifecycleOwner) { render(it, progress) {} }

        view.findViewById<Button>(R.id.save)!!.setOnClickListener {
            // An empty spinner has no selectedItem, so its id becomes the string "null". The text
            // fields are sent as typed, with no check here.
            viewModel.addRecord(mapOf(
                "type" to (timeType.selectedItem as DataItem?)?.id.toString(),
                "project" to (project.selectedItem as DataItem?)?.id.toString(),
                "date" to date.text.toString(),
                "hours" to hours.text.toString(),
                "description" to description.text.toString()
            )).observe(viewLifecycleOwner) {
                render(it, progress) { requireContext().toast(getString(R.string.record_saved)) }
            }
        }
        view.findViewById<Button>(R.id.sign_out)!!.setOnClickListener {
            viewModel.logout().observe(viewLifecycleOwner) {
                render(it, progress) { NavHostFragment.findNavController(this).popBackStack() }
            }
        }
    }

    /**
     * items may be null or hold nulls, and null becomes an empty list. The adapter shows each item
     * by its toString().
     */
    private fun adapter(items: List<DataItem?>?) =
        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, items.orEmpty())
}
