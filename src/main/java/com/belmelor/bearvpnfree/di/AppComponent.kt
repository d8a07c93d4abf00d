/*
 * Dagger singleton graph made from MainModule plus a bound Application. App builds it through the
 * Builder and then injects itself. Activities, TimeDialog and VpnService each call their matching
 * inject overload to get their @Inject members filled.
 */
package com.belmelor.bearvpnfree.di

import android.app.Application
import com.belmelor.bearvpnfree.App
import com.belmelor.bearvpnfree.service.VpnService
import com.belmelor.bearvpnfree.user_interface.servers.ServersActivity
import com.belmelor.bearvpnfree.user_interface.settings.SettingsActivity
import com.belmelor.bearvpnfree.user_interface.start.StartActivity
import com.belmelor.bearvpnfree.user_interface.time.TimeDialog
import com.belmelor.bearvpnfree.user_interface.vpn.VPNActivity
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton @Component(modules = [MainModule::class])
interface AppComponent {

    @Component.Builder
    interface Builder {
        fun build() : AppComponent
        /**
         * MainModule is passed in as a ready instance, so build() throws if it was never set.
         */
        fun mainModule(mainModule: MainModule) : Builder
        /**
         * Binds the Application instance into the graph, so it can be injected with no provider
         * method.
         */
        @BindsInstance
        fun withApplication(application: Application) : Builder
    }

    //Activity injection
    fun inject(startActivity: StartActivity)
    fun inject(vpnActivity: VPNActivity)
    fun inject(serversActivity: ServersActivity)
    fun inject(settingsActivity: SettingsActivity)

    //Dialog injection
    fun inject(timeDialog: TimeDialog)

    //Other dependencies injection
    fun inject(app: App)
    fun inject(vpnService: VpnService)


}
