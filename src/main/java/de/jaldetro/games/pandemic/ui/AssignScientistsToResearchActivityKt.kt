/*
 * Builds the intent that launches the research assignment screen, carrying the virus name it
 * requires under VIRUS_NAME.
 */
@file:JvmName("AssignScientistsToResearchActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getAssignScientistsToResearchActivityIntent(context: Context, virusName: String): Intent {
    val intent: Intent = Intent(context, AssignScientistsToResearchActivity::class.java)

    intent.putExtra(AssignScientistsToResearchActivity.VIRUS_NAME, virusName)

    return intent
}
