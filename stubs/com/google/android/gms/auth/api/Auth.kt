// Stand-in for Google Sign-In (play-services-auth, not served here): the entry point of the sign-in API.
package com.google.android.gms.auth.api

import com.google.android.gms.auth.api.signin.GoogleSignInApi

object Auth {
    /** Reads the result of the sign-in screen. */
    @JvmField
    val GoogleSignInApi = GoogleSignInApi()
}
