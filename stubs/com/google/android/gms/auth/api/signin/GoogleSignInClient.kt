// Stand-in for Google Sign-In (play-services-auth, not served here): the sign-in client of the local
// player. Its tasks are real com.google.android.gms.tasks tasks (play-services-tasks).
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {

    /** Signs the local player in without a screen: always succeeds with its account. */
    fun silentSignIn(): Task<GoogleSignInAccount> = Tasks.forResult(GoogleSignIn.signInLocalPlayer())

    /**
     * The intent of the sign-in screen, carrying the asked scopes in [EXTRA_SCOPES]. Whatever that screen
     * answers, [GoogleSignInApi.getSignInResultFromIntent] signs the local player in.
     */
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN)
            .putStringArrayListExtra(EXTRA_SCOPES, ArrayList(options.scopes.map { it.scopeUri }))

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN"
        const val EXTRA_SCOPES = "scopes"
    }
}
