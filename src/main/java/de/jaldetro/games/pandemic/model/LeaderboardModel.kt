/*
 * Holds leaderboard IDs and integer request and response codes, parsed from JSON by
 * readLeaderboardModel.
 */
package de.jaldetro.games.pandemic.model

class LeaderboardModel(
    val submitScoreRequest      : Int,
    val leaderboardDaysID       : String,
    val leaderboardDaysRequest  : Int,
    val leaderboardDaysResponse : Int,
    val leaderboardDeathsID     : String,
    val leaderboardDeathsRequest: Int,
    val leaderboardDeathsResponse  : Int
)
