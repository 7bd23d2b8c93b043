/*
 * Shows a screen of tutorial video buttons, titled from a string extra that the starting intent
 * must carry under TUTORIALS_LINK. onCreate sets the layout and the title, then wires nine
 * buttons, each to a fixed video id. A click passes that id to watchYoutubeVideo, which first asks
 * for a handler of the YouTube app URI scheme and falls back to a browser page URL.
 */
package de.jaldetro.games.pandemic.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import de.jaldetro.games.pandemic.R
import java.util.Locale

class TutorialActivity : AppCompatActivity() {
  companion object {
    private const val YOUTUBE_VIDEO_URL = "http://www.youtube.com/watch?v="
    private const val YOUTUBE_APP = "vnd.youtube:"
    const val TUTORIALS_LINK = "tutorials_link"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_tutorial)

    // The extra is required, since !! throws NullPointerException if it is absent; capitalize
    // uppercases only the first character, using the device's default locale.
    title = intent.getStringExtra(TUTORIALS_LINK)!!.capitalize(Locale.getDefault())
    initializeYoutubeVideos()
  }

  private fun initializeYoutubeVideos() {
    findViewById<Button>(R.id.videoButton1)
      .setOnClickListener { watchYoutubeVideo("axeAY2AYOXs") }
    findViewById<Button>(R.id.videoButton2)
      .setOnClickListener { watchYoutubeVideo("-X5uZNmJA-Y") }
    findViewById<Button>(R.id.videoButton3)
      .setOnClickListener { watchYoutubeVideo("MoZFQmAg23g") }
    findViewById<Button>(R.id.videoButton4)
      .setOnClickListener { watchYoutubeVideo("PJHn0HgABGM") }
    findViewById<Button>(R.id.videoButton5)
      .setOnClickListener { watchYoutubeVideo("BCuEzvacyGY") }
    findViewById<Button>(R.id.videoButton6)
      .setOnClickListener { watchYoutubeVideo("L6XyatuLWb8") }
    findViewById<Button>(R.id.videoButton7)
      .setOnClickListener { watchYoutubeVideo("TxVotNgaoa8") }
    findViewById<Button>(R.id.videoButton8)
      .setOnClickListener { watchYoutubeVideo("GUC1edZjkxo") }
    findViewById<Button>(R.id.videoButton9)
      .setOnClickListener { watchYoutubeVideo("eb3kvmj8hlQ") }
  }

  private fun watchYoutubeVideo(id: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_APP + id))
    val webIntent = Intent(
      Intent.ACTION_VIEW,
      Uri.parse(YOUTUBE_VIDEO_URL + id)
    )
    // Only ActivityNotFoundException, raised when no installed app handles the vnd.youtube: URI,
    // switches to the web URL built from the same id.
    try {
      startActivity(intent)
    } catch (ex: ActivityNotFoundException) {
      startActivity(webIntent)
    }
  }
}
