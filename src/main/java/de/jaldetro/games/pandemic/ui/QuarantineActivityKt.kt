/*
 * Builds the intent that starts QuarantineActivity for one city and virus, filling both extras its
 * onCreate requires.
 */
@file:JvmName("QuarantineActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getQuarantineActivityIntent(context: Context, cityName: String, virusName: String): Intent {
    val activityIntent = Intent(context, QuarantineActivity::class.java)
    activityIntent.putExtra(QuarantineActivity.CITY_NAME, cityName)
    activityIntent.putExtra(QuarantineActivity.VIRUS_NAME, virusName)
    return activityIntent
}
