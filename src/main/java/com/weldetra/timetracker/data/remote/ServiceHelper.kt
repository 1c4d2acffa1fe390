/*
 * Builds the one OkHttpClient behind every RemoteService call and passes each call through
 * unchanged. Its interceptor keeps a session: cookies saved in PrefManager are sent on requests
 * whose URL contains "target", and each response's Set-Cookie values are merged back into that
 * store. Because the helper is a process-wide singleton, all callers share the client and the
 * cookie store.
 */
package com.weldetra.timetracker.data.remote

import android.app.Application

import com.network.app.utility.PrefManager

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

class ServiceHelper private constructor(application: Application) {

    private val prefManager = PrefManager(application.applicationContext)

    private var okHttpClient: OkHttpClient =
        OkHttpClient().newBuilder().addInterceptor(object : Interceptor {
            override fun intercept(
                chain: Interceptor.Chain
            ): okhttp3.Response {
                val builder =
                    chain.request().newBuilder()
                val url = chain.request().url().toString()

                // Stored session cookies are only attached to requests that carry a "target" parameter
                if (url.contains("target")) {
                    // Each stored cookie becomes its own Cookie header. Login and logout URLs
                    // carry "task" rather than "target", so they go out without stored cookies.
                    // The check is a plain substring test on the whole URL.
                    prefManager.userCookies.forEach { builder.addHeader("Cookie", it) }
                }

                val response = chain.proceed(builder.build())

                // Each Set-Cookie's name=value part is kept, in place of a stored cookie of the same name
                val cookies = response.headers("Set-Cookie").map { it.substringBefore(';') }
                if (cookies.isNotEmpty()) {
                    // associateBy keeps the last entry per name and new cookies come last. With
                    // stored "sid=a; lang=en" and a new "sid=b", the result is "lang=en" and
                    // "sid=b".
                    prefManager.userCookies = (prefManager.userCookies + cookies)
                        .associateBy { it.substringBefore('=') }.values.toSet()
                }
                return response
            }
        }).connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS).build()

    private var remoteService: RemoteService

    init {
        remoteService = RemoteService.getInstance(okHttpClient)
    }

    companion object {
        @Volatile
        private var instance: ServiceHelper? = null

        /**
         * The application argument is only used by the first call, which builds the client and
         * cookie store.
         */
        fun getInstance(application: Application): ServiceHelper = instance
            ?: synchronized(this) {
                instance ?: ServiceHelper(application).also { instance = it }
            }
    }

    suspend fun login(options: Map<String, String>, params: Map<String, String>): Response =
        remoteService.login(options, params)

    suspend fun getTimeTypes(options: Map<String, String>): Response =
        remoteService.getTimeTypes(options)

    suspend fun getProjects(options: Map<String, String>): Response =
        remoteService.getProjects(options)

    suspend fun addRecord(options: Map<String, String>, params: Map<String, String>): RecordResponse =
        remoteService.addRecord(options, params)

    suspend fun logout(options: Map<String, String>, params: Map<String, String>): LogoutResponse =
        remoteService.logout(options, params)
}
