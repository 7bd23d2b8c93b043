/*
 * Shows a full-screen loading layout with the status and navigation bars hidden, and registers
 * itself with PandemicApplication as the current activity. goToStartActivity is public, so code
 * holding this activity can open the start screen.
 */
package de.jaldetro.games.pandemic.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.core.PandemicApplication

class LoadingActivity : Activity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Hide the status and navigation bars
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        super.onCreate(savedInstanceState)

        (getApplication() as PandemicApplication)!!.setCurrentActivity(this)

        // hide the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_loading)

    }

    fun goToStartActivity() {
        startActivity(getStartActivityIntent(this))
    }

}
