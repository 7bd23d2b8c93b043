// Stand-in for Google Mobile Ads (play-services-ads, not served here): an ad request and its builder.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        /** The request was fine, but no ad came. */
        const val ERROR_CODE_NO_FILL = 3
    }
}
