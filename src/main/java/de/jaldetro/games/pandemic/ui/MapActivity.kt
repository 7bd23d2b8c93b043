package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getMapActivityIntent(context: Context) = Intent(context, MapActivity::class.java)

/**
 * Puts the flag under "after_game_over". The reading side must use the same key.
 */
fun getMapActivityIntent(context: Context, afterGameOver: Boolean) = Intent(context, MapActivity::class.java).putExtra("after_game_over", afterGameOver)
