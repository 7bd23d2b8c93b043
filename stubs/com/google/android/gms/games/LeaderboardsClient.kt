// Stand-in for Google Play Games (play-services-games, not served here): leaderboards kept in memory on
// this device (LocalLeaderboards). Its tasks are real com.google.android.gms.tasks tasks.
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Submits and shows scores for [account]. */
class LeaderboardsClient internal constructor(private val account: GoogleSignInAccount) {

    /** Keeps [score] for the player on the leaderboard [leaderboardId]. */
    fun submitScoreImmediate(leaderboardId: String, score: Long): Task<Void?> {
        LocalLeaderboards.submit(leaderboardId, account.id, score)
        return Tasks.forResult(null)
    }

    /** The intent of the leaderboard screen; [EXTRA_LEADERBOARD_ID] carries [leaderboardId]. */
    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> =
        Tasks.forResult(Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId))

    companion object {
        const val ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD"
        const val EXTRA_LEADERBOARD_ID = "leaderboard_id"
    }
}

/** The scores submitted on this device, per leaderboard id, in the order they came. */
object LocalLeaderboards {
    private val scores = HashMap<String, MutableList<Pair<String, Long>>>()

    @Synchronized
    internal fun submit(leaderboardId: String, playerId: String, score: Long) {
        scores.getOrPut(leaderboardId) { mutableListOf() }.add(playerId to score)
    }

    /** The scores kept for [leaderboardId]. */
    @Synchronized
    fun scores(leaderboardId: String): List<Long> = scores[leaderboardId].orEmpty().map { it.second }
}
