@file:JvmName("StartActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

/**
 * Create the Intent for the start activity.
 *
 * @param context   Context used to create the intent
 *
 * @return          Intent to be used for activity
 */
fun getStartActivityIntent(context: Context): Intent {

    // Create the intent for the activity
    var startActivity = Intent(context, StartActivity::class.java)

    // Clear the stack, so that this activity is the root of the application
    startActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

    // If a StartActivity already exists in the task, every activity above it is closed when this
    // intent is started.
    return startActivity
}
