// Stand-in for Google Sign-In (play-services-auth, not served here): reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.Status

class GoogleSignInApi internal constructor() {
    /** The local player needs no account service, so any answer of the sign-in screen signs it in. */
    fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult? =
        GoogleSignInResult(GoogleSignIn.signInLocalPlayer(), Status.RESULT_SUCCESS)
}

/** The outcome of a sign-in: [signInAccount] is set when it succeeded. */
class GoogleSignInResult(val signInAccount: GoogleSignInAccount?, val status: Status) {
    val isSuccess: Boolean
        get() = status.isSuccess
}
