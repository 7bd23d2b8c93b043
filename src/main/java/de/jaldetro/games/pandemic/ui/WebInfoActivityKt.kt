@file:JvmName("WebInfoActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

/**
 * The link names the asset page "<link>.html" that WebInfoActivity shows; it is required.
 */
fun getWebInfoActivityIntent(context: Context, link: String): Intent =
        Intent(context, WebInfoActivity::class.java)
                .putExtra(WebInfoActivity.LINK, link)
