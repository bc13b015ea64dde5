/*
 * Builds the Retrofit service on first use and reuses it. Setting baseUrl drops the cached
 * service, so the next getService call builds one against the new address.
 */
package com.pelneno.marketresults.retrofit

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    // The bid server: this machine, where the stand-in server of stubs/ listens.
    var baseUrl = "http://127.0.0.1:8089/"
        set(value) {
            field = value
            // Services already handed out keep the address they were built with.
            service = null
        }

    private var service: ApiService? = null

    fun getService(): ApiService = service ?: Retrofit.Builder()
        .baseUrl(baseUrl)
        // Callbacks set LiveData, so they run on the main thread as on a phone.
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
        .also { service = it }
}
