// Stand-in for Google Mobile Ads (play-services-ads, not served here): the global ad request settings.
package com.google.android.gms.ads

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(testDeviceIds: List<String>): Builder = apply { this.testDeviceIds = testDeviceIds.toList() }
        fun build() = RequestConfiguration(testDeviceIds)
    }
}
