package com.belmelor.bearvpnfree.user_interface.vpn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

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
        // A zero count skips the data request and posts status 4 directly.
        if (seconds == 0) {
            status.postValue(4)
        } else {
            // Status 0 is posted before the request, so observers see it before 3 or 1.
            status.postValue(0)
            repository!!.getVpnData("", object : ResultCallback {
                override fun success(result: Any) {
                    // The cast assumes the repository always returns VpnData; any other type
                    // throws here.
                    proxyConfigLiveData.postValue(result as VpnData)
                    status.postValue(3)
                }

                override fun error() {
                    status.postValue(1)
                }
            })
        }
    }

    override fun onCleared() {

    }
}
