package de.jaldetro.games.pandemic.uiHelper

import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.material.snackbar.Snackbar

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.GameState
import de.jaldetro.games.pandemic.model.JsonReader
import de.jaldetro.games.pandemic.model.LeaderboardModel
import de.jaldetro.games.pandemic.model.game

import java.util.Locale

/**
 * Base class for all activities, which shows high scores from the Google Play Services.
 *
 * Is used for submitting - and showing high scores/leaderboards for each scenario.
 */
abstract class HighScoreActivityBase : GlobalActivityBase() {

    /**
     * Both clients stay null until sign-in code creates them. sendScoreToLeaderboards makes the
     * leaderboards client for the signed-in account when no silent sign-in has made it.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var signedInAccount: GoogleSignInAccount? = null
    private var leaderboardsClient: LeaderboardsClient? = null

    /**
     * Provides info for the backend leaderboards of the available scheduled scenarios or unlocked challenge scenarios.
     */
    lateinit var leaderboardModel: LeaderboardModel

    /**
     * Initializes the Google sign-in client.
     */
    fun initGoogleClientAndSignin() {
        Log.e(TAG, "entered in initGoogleClientAndSignin")
        mGoogleSignInClient = GoogleSignIn.getClient(
            this,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build()
        )

        // This silent sign-in sets leaderboardsClient on success. A failure is just logged; score
        // submission then makes the client after a later sign-in.
        mGoogleSignInClient?.silentSignIn()?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                leaderboardsClient =
                    Games.getLeaderboardsClient(this, task.result!!)
                Log.e(TAG, "signIn ok. $task")
            } else {
                Log.e("Error", "signInError", task.exception)
            }
        }
    }

    /**
     * Implementation the callbacks from the called Activities.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "onActivityResult entered for requestCode = $requestCode")

        // Returns from the leaderboard screens carry their response codes as request codes and are
        // ignored here, so viewing a leaderboard never re-runs doTask. leaderboardModel must be
        // assigned before any result arrives, or this lateinit read throws.
        if (requestCode != leaderboardModel.leaderboardDaysResponse && requestCode != leaderboardModel.leaderboardDeathsResponse) {
            if (resultCode == RESULT_OK) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (result != null && result.isSuccess) {
                    signedInAccount = result.signInAccount
                    Log.i(
                        TAG,
                        "Welcome user! (" + (signedInAccount!!.displayName) + " - " + signedInAccount + ")"
                    )
                } else {
                    Log.i(
                        TAG,
                        "Result isSuccess == false. Result.status= " + result?.status
                    )
                    // A failed or missing result ends here, so doTask never runs without an account.
                    val message = result?.status.toString()
                    Log.e(TAG, "Error on signing-in the user! $message")
                    return
                }
                // Perform the task (show/submit) which was being called before the sign-in.
                doTask(requestCode)
            } else {
                Log.i(TAG, "Result of activity is not OK! ResultCode=$resultCode")
            }
        }
    }

    /**
     * Start the Google Sign-In dialog.
     * This dialog is not needed if the user was already signed-In - but for updating the Scopes for Leaderboard access.
     *
     * @param request used for: Submit Leaderboard scores, show Leaderboards.
     */
    fun startSignInIntent(request: Int) {
        Log.i(TAG, "mGoogleSignInClient = $mGoogleSignInClient")
        // Without a client, the interactive sign-in starts with the extra games scopes. Its answer
        // comes back to onActivityResult under the same request code, which then runs doTask.
        if (mGoogleSignInClient == null) {
            Log.i(TAG, "mGoogleSignInClient is null. Start sign-in activity for result.")
            // Request the Google Play Games scopes
            val signInOptions = GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
            ).requestScopes(Games.SCOPE_GAMES_LITE, Games.SCOPE_GAMES).build()
            mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions)

            Log.i(TAG, "After GoogleSignIn.getClient(), mGoogleSignInClient = $mGoogleSignInClient")
            startActivityForResult(mGoogleSignInClient!!.signInIntent, request)
        } else {
            signInSilently(request)
        }
    }

    /**
     * If user is already signed in, do not start the Google Sign-In dialog, but directly start the following task.
     *
     * @param request the requestCode to identify, which action has been called for this sign-in.
     */
    private fun signInSilently(request: Int) {
        Log.d(TAG, "signInSilently()")

        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // task completes. On failure the sign-in screen is shown; its answer comes back to
        // onActivityResult under the same request code, which then runs doTask.
        mGoogleSignInClient!!.silentSignIn().addOnCompleteListener(
            this
        ) { task ->
            if (task.isSuccessful) {
                Log.i(
                    TAG, "signInSilently(): success. Account: " + (task.result!!.displayName)
                            + " - " + task.result
                )
                doTask(request)
            } else {
                Log.d(TAG, "signInSilently(): failure", task.exception)
                startActivityForResult(mGoogleSignInClient!!.signInIntent, request)
            }
        }
    }

    /**
     * Send a Score to the Google Play Services.
     */
    fun sendScoreToLeaderboards(
        scoreDays: Long, scoreDeathToll: Long,
        leaderboardDaysId: String, leaderboardDeathTollId: String
    ) {

        Log.d(TAG, "sendScoreToLeaderboards()")

        // check, if the result is already submitted
        if (game.gameState == GameState.SUBMITTED) {
            Log.i(TAG, "Scores submitted already! Nothing to do.")
            showSnackbarMessage(R.string.score_submitted_already)
            return
        }

        // Falls back to the last signed-in account. With none, the !! below throws, so an account
        // must be signed in before this is called.
        if (signedInAccount == null) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(this)
        }
        if (leaderboardsClient == null) {
            leaderboardsClient = Games.getLeaderboardsClient(this, signedInAccount!!)
        }
        Log.i(
            TAG,
            " account for submitting the score: " + signedInAccount!!.displayName + " - " + signedInAccount
        )
        Log.i(TAG, "leaderboardsClient = $leaderboardsClient")

        // The days score goes first and the death toll is sent only after it succeeds. The button
        // is blocked on the days success alone, even if the death toll then fails.
        val taskDays = leaderboardsClient?.submitScoreImmediate(leaderboardDaysId, scoreDays)

        taskDays?.addOnSuccessListener {
            showSnackbarMessage(R.string.score_submitted)
            blockSubmitButton()
            Log.d(TAG, "Score submitted")

            val taskDeathTolls = leaderboardsClient?.submitScoreImmediate(
                leaderboardDeathTollId, scoreDeathToll
            )

            taskDeathTolls?.addOnSuccessListener {
                Log.d(TAG, "Death toll score submitted")
            }?.addOnFailureListener {
                Log.i(TAG, "submitted score (task) failed. $it")
            }

        }?.addOnFailureListener {
            Log.i(TAG, "submitted score (task) failed. $it")
        }
    }

    /**
     * Uses the leaderboards client for showing the leaderboard.
     *
     * @param leaderboardId GUID to address the same Leaderboard server side.
     * @param request specifies, if the days or deaths leaderboard shall be shown.
     */
    fun showLeaderboard(leaderboardId: String, request: Int) {
        Log.d(TAG, "showLeaderboard($leaderboardId); Request: $request")

        // With no last signed-in account, the !! below throws.
        if (signedInAccount == null) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(this)
        }
        Log.i(TAG, " account:  " + signedInAccount!!.displayName + " - " + signedInAccount)

        // open activity to show the leaderboards.
        Games.getLeaderboardsClient(this, signedInAccount!!)
            .getLeaderboardIntent(leaderboardId)
            .addOnSuccessListener { intent ->
                Log.d(
                    TAG,
                    "Start leaderboards activity. Intent: $intent. Request: $request"
                )
                // When request is one of the leaderboardModel response codes, onActivityResult
                // ignores the return from this screen.
                startActivityForResult(intent, request)
            }
            .addOnFailureListener { e ->
                Log.e(
                    TAG,
                    "Leaderboard exception: " + e.message
                )
            }
    }

    /**
     * Shows a message to the user in a [Snackbar].
     *
     * @param messageCode ID of the message, which shall be shown to the user.
     */
    private fun showSnackbarMessage(messageCode: Int) {
        val snackbar = Snackbar.make(
            findViewById<View>(android.R.id.content),
            resources.getString(messageCode), Snackbar.LENGTH_LONG
        )
        snackbar.show()
        // Centers the message inside the Snackbar's own text view.
        val snackbarTextView =
            snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        snackbarTextView.gravity = Gravity.CENTER_HORIZONTAL
        snackbarTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
    }

    /**
     * Disables the submission button - use after score is submitted successfully.
     */
    abstract fun blockSubmitButton()

    /**
     * Task, which have to be executed in the screen, from which the HighscoreActivityBase is derived.
     *
     * @param requestCode used for differentiating between the different action.
     */
    abstract fun doTask(requestCode: Int)

    /**
     * Loads the needed information for the LeaderboardModel.
     *
     * @param scenarioFileName name of the scenario file
     * @param difficulty difficulty for this scenario game.
     * @return the leaderboard model read from the assets
     */
    fun getLeaderboardData(scenarioFileName: String, difficulty: GameDifficulty): LeaderboardModel {
        // Example: scenario "My Scenario" at a difficulty whose toString() is "HARD" reads the
        // asset scenarios/leaderboards/my_scenario_hard.json.
        val leaderBoardFileName =
            getLeaderBoardFileName(scenarioFileName, difficulty)

        return JsonReader.readLeaderboardModel(
            application.assets,
            "scenarios/leaderboards/$leaderBoardFileName"
        )
    }

    /**
     * Generates the file name.
     *
     * @param fileName the scenario file name
     * @param scenarioDifficulty in order to distinguish between different leaderboards.
     * @return generated file name
     */
    private fun getLeaderBoardFileName(fileName: String, scenarioDifficulty: GameDifficulty): String {
        // NON-NLS
        return fileName.replace(" ", "_").lowercase(Locale.ENGLISH) + getFileNameDifficulty(
            scenarioDifficulty
        ) + ".json"
    }

    private fun getFileNameDifficulty(difficulty: GameDifficulty): String {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so asset names
        // resolve the same everywhere.
        return "_" + difficulty.toString().lowercase(Locale.ENGLISH)
    }

    companion object {
        private const val TAG = "HighScoresActivityBase"
    }

}
