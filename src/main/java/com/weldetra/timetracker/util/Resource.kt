/*
 * Pairs a call's status with its data. On error, the data is where render looks for the message.
 */
package com.weldetra.timetracker.util

enum class Status { SUCCESS, ERROR, LOADING }

data class Resource<out T>(val status: Status, val data: T?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data)

        fun <T> error(data: T?): Resource<T> = Resource(Status.ERROR, data)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data)
    }
}
