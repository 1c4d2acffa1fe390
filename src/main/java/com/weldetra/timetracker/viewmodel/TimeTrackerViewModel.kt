/*
 * Wraps repository calls for signing in, loading time types and projects, adding a record and
 * signing out, and runs each on the IO dispatcher. Each call returns a LiveData that first emits a
 * loading Resource and then usually one success or error Resource. A response counts as success or
 * failure by its result and error fields, and a response with neither gets a localized
 * unknown-error message. In fetchData and addRecord, an error with code 1 posts true to
 * forceSignOut and emits no error, so that LiveData stays in loading. Screens should observe
 * forceSignOut and call resetForceSignOut once they have handled it.
 */
package com.weldetra.timetracker.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.google.gson.Gson
import com.network.app.App
import com.weldetra.timetracker.data.local.DataItem
import com.weldetra.timetracker.data.remote.LogoutResponse
import com.weldetra.timetracker.data.remote.RecordResponse
import com.weldetra.timetracker.data.remote.Response
import com.weldetra.timetracker.data.repo.TimeTrackerRepository
import com.weldetra.timetracker.util.Resource
import com.velforo.R
import kotlinx.coroutines.Dispatchers

class TimeTrackerViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = TimeTrackerRepository.getInstance(application)

    /**
     * Only fetchData fills these two lists, using postValue. Each stays null until its own items
     * array arrives non-empty.
     */
    val timeTypes = MutableLiveData<ArrayList<DataItem?>?>()
    val projects = MutableLiveData<ArrayList<DataItem?>?>()

    // Force sign out flag
    val forceSignOut = MutableLiveData<Boolean?>(null)

    /**
     * Login to system
     */
    fun login(userName: String, password: String) = liveData<Resource<Response>>(Dispatchers.IO) {
        // Loading is emitted before the network call so observers can show progress while the
        // request runs.
        emit(Resource.loading(data = null))
        try {
            // Form fields for the request, with remember always sent as "1".
            val login: Response = repository.login(HashMap<String, String>().apply {
                put("username", userName)
                put("password", password)
                put("remember", "1")
            })

            // Success
            if (login.result != null) {
                emit(Resource.success(data = login))
            } else if (login.error != null) {
                emit(Resource.error(data = login))
            } else {
                // The response has neither result nor error, so a localized unknown-error text is
                // put in message to make sure the UI has something to show.
                login.message = (getApplication() as App).getString(R.string.error_unknown)
                emit(Resource.error(data = login))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On an exception there is no server response, so a fresh Response carries only the
            // exception message, or the unknown-error text if that message is null.
            emit(Resource.error(data = Response().apply {
                message = e.message ?: (getApplication() as App).getString(R.string.error_unknown)
            }))
        }
    }

    /**
     * Fetch time types and projects
     */
    fun fetchData() = liveData<Resource<Response?>>(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            val timeTypes: Response = repository.getTimeTypes()

            // Success
            if (timeTypes.result != null) {
                val itemsTimeTypes = timeTypes.result!!
                
                // Collect items
                if (itemsTimeTypes.has("items") && !itemsTimeTypes["items"].isJsonNull) {
                    if (itemsTimeTypes.getAsJsonArray("items").size() > 0) {
                        // postValue is needed because this block runs off the main thread. Time
                        // types are posted before projects are requested, so they stay updated
                        // even if the projects call then fails.
                        this@TimeTrackerViewModel.timeTypes.postValue(
                            ArrayList(Gson().fromJson(itemsTimeTypes["items"], Array<DataItem>::class.java).toList())
                        )

                        // Fetch projects
                        val projects: Response = repository.getProjects()
                        // Projects are only requested after time types loaded with at least one
                        // item, so a time-types failure skips this call entirely.
                        if (projects.result != null) {
                            val itemsProjects = projects.result!!

                            // Collect items
                            if (itemsProjects.has("items") && !itemsProjects["items"].isJsonNull) {
                                if (itemsProjects.getAsJsonArray("items").size() > 0) {
                                    // Success is emitted with null data. Callers read the loaded
                                    // lists from the timeTypes and projects fields, not from this
                                    // Resource.
                                    this@TimeTrackerViewModel.projects.postValue(
                                        ArrayList(Gson().fromJson(itemsProjects["items"], Array<DataItem>::class.java).toList())
                                    )

                                    // Success
                                    emit(Resource.success(data = null))
                                } else {
                                    projects.message = (getApplication() as App).getString(R.string.error_unknown)
                                    emit(Resource.error(data = projects))
                                }
                            } else {
                                projects.message = (getApplication() as App).getString(R.string.error_unknown)
                                emit(Resource.error(data = projects))
                            }
                        } else if (projects.error != null) {
                            // Check error force user to sign out
                            if (projects.error!!.has("code") && projects.error!!["code"].asInt == 1) {
                                // Code 1 triggers a forced sign-out. No error Resource is emitted,
                                // so this fetch's LiveData never leaves loading.
                                this@TimeTrackerViewModel.forceSignOut.postValue(true)
                            } else {
                                emit(Resource.error(data = projects))
                            }
                        } else {
                            projects.message = (getApplication() as App).getString(R.string.error_unknown)
                            emit(Resource.error(data = projects))
                        }
                    } else {
                        timeTypes.message = (getApplication() as App).getString(R.string.error_unknown)
                        emit(Resource.error(data = timeTypes))
                    }
                } else {
                    timeTypes.message = (getApplication() as App).getString(R.string.error_unknown)
                    emit(Resource.error(data = timeTypes))
                }
            } else if (timeTypes.error != null) {
                // Check error force user to sign out
                if (timeTypes.error!!.has("code") && timeTypes.error!!["code"].asInt == 1) {
                    this@TimeTrackerViewModel.forceSignOut.postValue(true)
                } else {
                    emit(Resource.error(data = timeTypes))
                }
            } else {
                timeTypes.message = (getApplication() as App).getString(R.string.error_unknown)
                emit(Resource.error(data = timeTypes))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(Resource.error(data = Response().apply {
                message = e.message ?: (getApplication() as App).getString(R.string.error_unknown)
            }))
        }
    }

    /**
     * Add record to system
     */
    fun addRecord(params: Map<String, String>) = liveData<Resource<Any?>>(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            // Unlike the other calls, result is compared to true, so a false or null result both
            // fall through to the error checks.
            val addRecord: RecordResponse = repository.addRecord(params)

            // Success
            if (addRecord.result == true) {
                emit(Resource.success(data = addRecord))
            } else if (addRecord.error != null) {
                // Check error force user to sign out
                if (addRecord.error!!.has("code") && addRecord.error!!["code"].asInt == 1) {
                    // Same code-1 rule as in fetchData, so the caller sees only the loading state
                    // and must react through forceSignOut.
                    this@TimeTrackerViewModel.forceSignOut.postValue(true)
                } else {
                    emit(Resource.error(data = addRecord))
                }
            } else {
                addRecord.message = (getApplication() as App).getString(R.string.error_unknown)
                emit(Resource.error(data = addRecord))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception path wraps a plain Response, not a RecordResponse, which fits because
            // this LiveData is typed Any?.
            emit(Resource.error(data = Response().apply {
                message = e.message ?: (getApplication() as App).getString(R.string.error_unknown)
            }))
        }
    }

    /**
     * Logout to system
     */
    fun logout() = liveData<Resource<Any?>>(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            // The request body is only logout=1.
            val logout: LogoutResponse = repository.logout(HashMap<String, String>().apply {
                put("logout", "1")
            })

            // Success
            if (logout.result != null) {
                emit(Resource.success(data = logout))
            } else if (logout.error != null) {
                // Logout errors are emitted as they are, without the code-1 forced sign-out check
                // used elsewhere.
                emit(Resource.error(data = logout))
            } else {
                logout.message = (getApplication() as App).getString(R.string.error_unknown)
                emit(Resource.error(data = logout))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(Resource.error(data = Response().apply {
                message = e.message ?: (getApplication() as App).getString(R.string.error_unknown)
            }))
        }
    }

    fun resetForceSignOut() {
        // Posting null clears the flag, so an observer that subscribes again does not repeat the
        // sign-out. postValue also lets this be called from any thread.
        forceSignOut.postValue(null)
    }
}
