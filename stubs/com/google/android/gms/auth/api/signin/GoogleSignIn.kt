// Stand-in for Google Sign-In (play-services-auth, not served here): sign-in of a local player, with no
// account service behind it.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context

object GoogleSignIn {
    /** The one player of this device. */
    private val localPlayer = GoogleSignInAccount("local_player", "Local player")

    @Volatile
    private var lastSignedInAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    /** The account of the last sign-in, or null if nobody signed in yet. */
    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastSignedInAccount

    /** Signs the local player in and returns its account. */
    internal fun signInLocalPlayer(): GoogleSignInAccount {
        lastSignedInAccount = localPlayer
        return localPlayer
    }
}
