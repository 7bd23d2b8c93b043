/*
 * Sets up the resources manager when the process starts and links billing results to the loading
 * screen: setCurrentActivity stores the activity and creates an InAppPurchases with this object,
 * and resultReady sends that activity on to the start screen.
 */
package de.jaldetro.games.pandemic.core

import android.app.Application
import de.jaldetro.games.pandemic.model.initializePandemicResourcesManager
import de.jaldetro.games.pandemic.ui.LoadingActivity
import de.jaldetro.games.pandemic.uiHelper.InAppPurchases
import de.jaldetro.games.pandemic.uiHelper.interfaces.IPlayStoreBillingListener

class PandemicApplication : Application(), IPlayStoreBillingListener {

    var inAppPurchases: InAppPurchases? = null

    private var currentActivity: LoadingActivity? = null

    override fun onCreate() {
        super.onCreate()

        initializePandemicResourcesManager(resources)
    }

    override fun resultReady() {
        currentActivity?.goToStartActivity()
        // Cleared, so a repeated resultReady does nothing until setCurrentActivity registers an
        // activity again.
        currentActivity = null
    }

    fun setCurrentActivity(activity: LoadingActivity) {
        currentActivity = activity

        inAppPurchases = InAppPurchases(this)
    }
}
