/*
 * Builds an explicit intent that opens GameOverActivity from the given context.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getGameOverActivityIntent(context: Context): Intent = Intent(context, GameOverActivity::class.java)
