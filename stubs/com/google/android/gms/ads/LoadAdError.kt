// Stand-in for Google Mobile Ads (play-services-ads, not served here): why an ad did not load.
package com.google.android.gms.ads

/** [code] is e.g. [AdRequest.ERROR_CODE_NO_FILL]; [cause] is the underlying error, if any. */
class LoadAdError(val code: Int, val message: String, val cause: LoadAdError? = null) {
    override fun toString() = "LoadAdError($code, $message)"
}
