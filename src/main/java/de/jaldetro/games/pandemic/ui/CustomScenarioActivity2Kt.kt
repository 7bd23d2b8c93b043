/*
 * Builds the intent that launches CustomScenarioActivity2, putting the map name, difficulty value
 * and initial money index under that activity's keys.
 */
@file:JvmName("CustomScenarioActivity2Kt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getCustomScenarioActivity2Intent(context: Context, mapName: String, difficulty: Int, initialMoney: Int): Intent {
    return Intent(context, CustomScenarioActivity2::class.java).apply {
        // CLEAR_TOP finishes activities above an existing instance in the task.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        putExtra(CustomScenarioActivity2.MAP_NAME, mapName)
        putExtra(CustomScenarioActivity2.DIFFICULTY, difficulty)
        putExtra(CustomScenarioActivity2.INITIAL_MONEY, initialMoney)
    }

}
