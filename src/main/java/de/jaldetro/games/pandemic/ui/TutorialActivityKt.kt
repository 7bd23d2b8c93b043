@file:JvmName("TutorialActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

/**
 * The link becomes the screen's title; TutorialActivity requires it.
 */
fun getTutorialActivityIntent(context: Context, link: String): Intent =
        Intent(context, TutorialActivity::class.java)
                .putExtra(TutorialActivity.TUTORIALS_LINK, link)
