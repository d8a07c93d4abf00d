/*
 * Retrofit endpoint that fetches VpnData from the proxy path, passing id and locale as query
 * parameters.
 */
package com.belmelor.bearvpnfree.network

import com.belmelor.bearvpnfree.model.VpnData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface NetService {
    @GET("proxy")
    fun getVPNData(@Query("id") id: String, @Query("locale") locale: String): Call<VpnData>
}
