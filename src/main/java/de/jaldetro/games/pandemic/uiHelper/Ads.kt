/*
 * Loads a banner ad into the given AdView as soon as an instance is constructed, and logs every ad
 * lifecycle event under one tag. The constructor calls showAds, which initializes the Mobile Ads
 * SDK, sets an SDK-wide request configuration, starts the load and then attaches a listener that
 * only writes log lines.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

class Ads(private val adViewId: AdView, private val context: Context) {
    init {
        this.showAds()
    }

    private fun showAds () {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(context) {}

        val adRequest: AdRequest = AdRequest.Builder().build()

        // The two fixed device IDs go into the SDK-wide request configuration, which is applied
        // before the load below starts.
        val testDeviceIds: MutableList<String> = ArrayList()
        testDeviceIds.add("4ECD058075924EBCEA106B000D7A3EBA")
        testDeviceIds.add("7C3C69605160CE3A46EC94C76C9DD5DB")
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        adViewId.loadAd(adRequest)

        adViewId.adListener = object: AdListener() {
            override fun onAdLoaded() {
                Log.i(TAG, "onAdLoaded")
            }

            // A failure logs its message, numeric code and cause on one line, so this is the only
            // callback that reports more than its own name.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.i(TAG, "onAdFailedToLoad: " + adError.message
                        + " | " + adError.code
                        + " | " + adError.cause)
            }

            override fun onAdOpened() {
                Log.i(TAG, "onAdOpened")
            }

            override fun onAdClicked() {
                Log.i(TAG, "onAdClicked")
            }

            override fun onAdClosed() {
                Log.i(TAG, "onAdClosed")
            }

            override fun onAdImpression() {
                super.onAdImpression();
                Log.i(TAG, "onAdImpression")
            }
        }
    }

    companion object {
        private const val TAG = "Google - Ads"
    }
}
