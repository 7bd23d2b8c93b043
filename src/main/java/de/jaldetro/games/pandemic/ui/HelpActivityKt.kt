/*
 * Builds the intent for HelpActivity, carrying the page name and the in-game flag as extras under
 * the keys HelpActivity defines.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getHelpActivityIntent(context: Context, page: String, inGame: Boolean): Intent =
        Intent(context, HelpActivity::class.java)
                .apply {
                    putExtra(HelpActivity.HELP_PAGE, page)
                    putExtra(HelpActivity.IN_GAME, inGame)
                }
