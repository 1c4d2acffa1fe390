/*
 * Declares the HTTP calls the app makes, all against the same index.php path, so the query map
 * alone picks the server action; login, addRecord and logout also send form-encoded fields. A
 * single Retrofit instance, with Gson parsing response bodies, is built lazily from the first
 * OkHttpClient passed in, using the "intranet.url" system property as the base URL or a fixed
 * default.
 */
package com.weldetra.timetracker.data.remote

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface RemoteService {

    @FormUrlEncoded
    @POST("index.php")
    suspend fun login(
        @QueryMap options: Map<String, String>,
        @FieldMap params: Map<String, String>
    ): Response

    @GET("index.php")
    suspend fun getTimeTypes(
        @QueryMap options: Map<String, String>
    ): Response

    @GET("index.php")
    suspend fun getProjects(
        @QueryMap options: Map<String, String>
    ): Response

    @FormUrlEncoded
    @POST("index.php")
    suspend fun addRecord(
        @QueryMap options: Map<String, String>,
        @FieldMap params: Map<String, String>
    ): RecordResponse

    @FormUrlEncoded
    @POST("index.php")
    suspend fun logout(
        @QueryMap options: Map<String, String>,
        @FieldMap params: Map<String, String>
    ): LogoutResponse

    companion object {
        @Volatile
        private var instance: RemoteService? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock keeps two threads from each building one. Later calls
         * ignore their okHttpClient argument.
         */
        fun getInstance(okHttpClient: OkHttpClient): RemoteService = instance
            ?: synchronized(this) {
                instance
                    ?: Retrofit.Builder().baseUrl(System.getProperty("intranet.url", "https://intranet.company.example"))
                        .client(okHttpClient).addConverterFactory(GsonConverterFactory.create())
                        .build().create(RemoteService::class.java).also { instance = it }
            }
    }
}
