/*
 * Sign-in screen. Sign in passes both fields to the shared view model's login, and render shows
 * progress or the error toast until success navigates to the time logger.
 */
package com.weldetra.timetracker.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment

import com.weldetra.timetracker.util.render
import com.weldetra.timetracker.viewmodel.TimeTrackerViewModel
import com.velforo.R

class TimeTrackerLoginFragment : Fragment(R.layout.fragment_time_tracker_login) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity()).get(TimeTrackerViewModel::class.java)
        val userName = view.findViewById<EditText>(R.id.username)!!
        val password = view.findViewById<EditText>(R.id.password)!!
        val progress = view.findViewById<ProgressBar>(R.id.progress)!!

        view.findViewById<Button>(R.id.sign_in)!!.setOnClickListener {
            // Each press starts a new login call and adds an observer tied to the view's
            // lifecycle, so a second press runs a second request.
            viewModel.login(userName.text.toString(), password.text.toString()).observe(viewLifecycleOwner) {
                render(it, progress) {
                    NavHostFragment.findNavController(this)
                        .navigate(TimeTrackerLoginFragmentDirections.actionManualLog())
                }
            }
        }
    }
}
