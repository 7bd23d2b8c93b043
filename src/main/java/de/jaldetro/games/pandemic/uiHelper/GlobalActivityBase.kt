package de.jaldetro.games.pandemic.uiHelper

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import de.jaldetro.games.pandemic.core.PandemicApplication
import de.jaldetro.games.pandemic.model.gotResourcesManager
import de.jaldetro.games.pandemic.model.initializePandemicResourcesManager

/**
 * Base activity which covers the resources manager initialization.
 * It enables the fullscreen mode in all activities, which prevents the status bars from
 * showing above the application.
 */
open class GlobalActivityBase : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Immersive mode is requested before the activity is set up, and it is requested again
        // whenever focus returns.
        hideSystemUI()

        super.onCreate(savedInstanceState)

        // initialize the full screen mode
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Initialize the resource manager
        if (!gotResourcesManager()) {
            // The resource manager is created once, by whichever activity is created first, and
            // later activities reuse it.
            initializePandemicResourcesManager(resources)
        }

        // The purchases object lives on the Application and is shared by all activities. It is
        // created only when still null.
        checkInAppPurchaseState()

    }

    /**
     * Hide the system ui, if the window gets the focus.
     * @param: hasFocus - True if the window is the current activity
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // In regular immersive mode the system bars come back after user interaction, so
            // hiding them again on focus restores fullscreen.
            hideSystemUI()
        }
    }

    /**
     * Check if the in-app-purchase state is initialized.
     */
    override fun onResume() {
        super.onResume()
        checkInAppPurchaseState()
    }

    fun getInAppPurchases(): InAppPurchases {
        // This throws NullPointerException if called before onCreate or onResume created the
        // purchases object.
        return (application as PandemicApplication).inAppPurchases!!
    }

    private fun hideSystemUI() {
        // Enables regular immersive mode and hides the nav bar and status bar
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }


    /**
     * Create the in-app purchases in the application, if they are not created yet.
     */
    private fun checkInAppPurchaseState() {
        if ((application as PandemicApplication).inAppPurchases == null) {
            (application as PandemicApplication).inAppPurchases = InAppPurchases(application)
        }
    }
}
