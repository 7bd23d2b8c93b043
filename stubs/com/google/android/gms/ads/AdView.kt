// Stand-in for Google Mobile Ads (play-services-ads, not served here): a banner view that can sit in a
// layout and never gets an ad.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

/** An empty banner: every load ends with "no fill", told to [adListener] on the main looper. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Read when the load's answer comes, so a listener set just after [loadAd] still hears it. */
    var adListener: AdListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            adListener?.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: no ads are served here."))
        }
    }
}
