package com.belmelor.bearvpnfree.di

import android.content.Context
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.network.NetService
import com.belmelor.bearvpnfree.repository.DataRepository
import com.orhanobut.hawk.Hawk
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/**
 * Provides the one DataRepository, with the NetService that asks the API named by R.string.api_url.
 */
@Module
class MainModule(private val context: Context) {

    /**
     * One Retrofit client serves the whole app. Retrofit rejects a base URL that does not end in
     * "/", so R.string.api_url must end with one.
     */
    @Provides
    @Singleton
    fun provideNetService(): NetService = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(NetService::class.java)

    @Provides
    @Singleton
    fun provideDataRepository(netService: NetService): DataRepository {
        // DataRepository reads the stored server through Hawk as soon as it is built
        Hawk.init(context).build()
        return DataRepository(context, netService)
    }
}
