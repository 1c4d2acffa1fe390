/*
 * Gives the app one entry point to the time-tracking API, adding the fixed query parameters each
 * action needs before passing the call to ServiceHelper. Every option map starts from the same
 * three defaults. Login and logout add task=auth, while time types, projects and report submission
 * each add their own target, which is also what makes the network layer attach stored cookies to
 * them.
 */
package com.weldetra.timetracker.data.repo

import android.app.Application

import com.weldetra.timetracker.data.remote.LogoutResponse
import com.weldetra.timetracker.data.remote.RecordResponse
import com.weldetra.timetracker.data.remote.Response
import com.weldetra.timetracker.data.remote.ServiceHelper

class TimeTrackerRepository private constructor(application: Application) {

    private val serviceHelper = ServiceHelper.getInstance(application)

    private val defOptions = hashMapOf("option" to "com_timeworked", "view" to "api", "source" to  "plugin")
    /**
     * HashMap(defOptions) copies the defaults, so each put changes only its own map and defOptions
     * keeps its three entries.
     */
    private val authOptions = HashMap(defOptions).apply { put("task", "auth") }
    private val timeTypeOptions = HashMap(defOptions).apply { put("target", "type") }
    private val projectOptions = HashMap(defOptions).apply { put("target", "project") }
    private val reportOptions = HashMap(defOptions).apply { put("target", "report") }

    companion object {
        @Volatile
        private var instance: TimeTrackerRepository? = null

        fun getInstance(application: Application): TimeTrackerRepository = instance ?: synchronized(this) {
            instance ?: TimeTrackerRepository(application).also { instance = it }
        }
    }

    suspend fun login(params: Map<String, String>): Response {
        return serviceHelper.login(authOptions, params)
    }

    suspend fun getTimeTypes(): Response {
        return serviceHelper.getTimeTypes(timeTypeOptions)
    }

    suspend fun getProjects(): Response {
        return serviceHelper.getProjects(projectOptions)
    }

    suspend fun addRecord(params: Map<String, String>): RecordResponse {
        return serviceHelper.addRecord(reportOptions, params)
    }

    suspend fun logout(params: Map<String, String>): LogoutResponse {
        return serviceHelper.logout(authOptions, params)
    }
}
