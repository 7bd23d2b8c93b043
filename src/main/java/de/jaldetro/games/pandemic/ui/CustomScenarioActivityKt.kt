/*
 * Builds an intent for CustomScenarioActivity with FLAG_ACTIVITY_CLEAR_TOP and no extras.
 */
@file:JvmName("CustomScenarioActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getCustomScenarioActivityIntent(context: Context): Intent {
    return Intent(context, CustomScenarioActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }

}
