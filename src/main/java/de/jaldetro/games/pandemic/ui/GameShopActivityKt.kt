/*
 * Opens the shop, and FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing shop instance
 * instead of stacking another.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getGameShopActivityIntent(context: Context): Intent =
        Intent(context, GameShopActivity::class.java)
                .apply { this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
