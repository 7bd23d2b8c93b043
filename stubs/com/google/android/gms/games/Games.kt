// Stand-in for Google Play Games (play-services-games, not served here): the games scopes and the
// leaderboards client of a signed-in player.
package com.google.android.gms.games

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope

object Games {
    @JvmField
    val SCOPE_GAMES = Scope("games")

    @JvmField
    val SCOPE_GAMES_LITE = Scope("games_lite")

    @JvmStatic
    fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount) = LeaderboardsClient(account)
}
