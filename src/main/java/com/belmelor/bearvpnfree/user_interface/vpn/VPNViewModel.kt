package com.belmelor.bearvpnfree.user_interface.vpn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.belmelor.bearvpnfree.model.Status
import com.belmelor.bearvpnfree.model.VpnData
import com.belmelor.bearvpnfree.network.ResultCallback
import com.belmelor.bearvpnfree.repository.DataRepository

class VPNViewModel : ViewModel() {
    var repository: DataRepository? = null
    val status = MutableLiveData<Int>()
    val proxyConfigLiveData = MutableLiveData<VpnData?>()

    fun load() {
        // Throws if repository was not assigned before load() is called.
        val seconds = repository!!.countSeconds
        // A zero count skips the data request and posts TIME_OVER directly.
        if (seconds == 0) {
            status.postValue(Status.TIME_OVER)
        } else {
            // LOADING is posted before the request, so observers see it before LOADED or
            // ERROR_NO_INTERNET.
            status.postValue(Status.LOADING)
            repository!!.getVpnData("", object : ResultCallback {
                override fun success(result: Any) {
                    // The cast assumes the repository always returns VpnData; any other type
                    // throws here.
                    proxyConfigLiveData.postValue(result as VpnData)
                    status.postValue(Status.LOADED)
                }

                override fun error() {
                    status.postValue(Status.ERROR_NO_INTERNET)
                }
            })
        }
    }

    override fun onCleared() {

    }
}
