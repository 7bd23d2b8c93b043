/*
 * Builds the intent that opens the virus details screen, carrying the virus name under the key
 * onCreate reads.
 */
@file:JvmName("VirusDetailsActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getVirusDetailsActivityIntent(context: Context, virusName: String): Intent {
    val intent = Intent(context, VirusDetailsActivity::class.java)
    intent.putExtra(VirusDetailsActivity.VIRUS_NAME, virusName)
    return intent
}
