// Stand-in for Google Mobile Ads (play-services-ads, not served here): the SDK's global set-up.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @Volatile
    private var configuration = RequestConfiguration.Builder().build()

    /** The configuration every later ad request uses. */
    val requestConfiguration: RequestConfiguration
        get() = configuration

    /** Nothing to start here: [listener] hears at once (on the main looper) that the set-up is done. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(InitializationStatus()) }
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        this.configuration = configuration
    }
}
