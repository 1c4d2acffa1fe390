/*
 * Models of the calls' JSON answers. Every model shares error and message from BaseResponse, and
 * each differs only in the type of its result.
 */
package com.weldetra.timetracker.data.remote

import com.google.gson.JsonObject

/**
 * What every call's answer carries besides its result: an error object (with a "code") and a
 * message.
 */
open class BaseResponse {
    var error: JsonObject? = null
    var message: String? = null
}

class Response : BaseResponse() {
    var result: JsonObject? = null
}

class RecordResponse : BaseResponse() {
    var result: Boolean? = null
}

class LogoutResponse : BaseResponse() {
    var result: Boolean? = null
}
