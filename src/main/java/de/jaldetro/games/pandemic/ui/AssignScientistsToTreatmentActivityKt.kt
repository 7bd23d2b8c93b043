/*
 * Builds the intent that launches the treatment assignment screen, carrying the city and virus
 * names that its onCreate requires under the activity's keys.
 */
@file:JvmName("AssignScientistsToTreatmentActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getAssignScientistsToTreatmentActivityIntent(context: Context, cityName: String, virusName: String): Intent {
    val intent: Intent = Intent(context, AssignScientistsToTreatmentActivity::class.java)

    intent.putExtra(AssignScientistsToTreatmentActivity.CITY_NAME, cityName)
    intent.putExtra(AssignScientistsToTreatmentActivity.VIRUS_NAME, virusName)

    return intent
}
