// Stand-in for Google Sign-In (play-services-auth, not served here): a signed-in player.
package com.google.android.gms.auth.api.signin

/** [id] tells the player apart (leaderboards keep scores under it); [displayName] is shown. */
class GoogleSignInAccount internal constructor(val id: String, val displayName: String?) {
    override fun toString() = "GoogleSignInAccount($id, $displayName)"
}
