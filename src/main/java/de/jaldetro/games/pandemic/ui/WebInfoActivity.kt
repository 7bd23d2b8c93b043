/*
 * Shows a page in a WebView, chosen by the required LINK extra of the intent; the !! throws if the
 * extra is absent. The link becomes the title with its first letter capitalized. The page URL is
 * built as PANDEMIC_ASSETS + link + HTML_EXTENSION, and loads go through CustomWebViewClient.
 */
package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.uiHelper.CustomWebViewClient
import java.util.Locale

open class WebInfoActivity : AppCompatActivity() {
    companion object {
        const val LINK = "web_info_link"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_info)
        val link = intent.getStringExtra(LINK)!!

        title = link.capitalize(Locale.getDefault())

        loadWeb(link)
    }

    private fun loadWeb(link: String) {
        val webView = findViewById<WebView>(R.id.webInfoView)
        webView.webViewClient = CustomWebViewClient(this)
        webView.loadUrl(getUrl(link))
    }

    @Suppress("SameParameterValue")
    private fun getUrl(link: String): String {
        return UiGlobals.PANDEMIC_ASSETS + link + UiGlobals.HTML_EXTENSION
    }
}
