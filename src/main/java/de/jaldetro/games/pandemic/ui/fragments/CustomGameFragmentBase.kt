package de.jaldetro.games.pandemic.ui.fragments

import androidx.fragment.app.Fragment
import de.jaldetro.games.pandemic.core.PandemicApplication
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.uiHelper.InAppPurchases
import java.util.Locale

open class CustomGameFragmentBase : Fragment() {
    fun isVirusAvailable(virusName: String): Boolean {
        val key = getKey(virusName)
        return UiGlobals.PACK_I_VIRUSES.contains(key).not() ||
                getInAppPurchases().isVirusesPackIEnabled()
    }

    private fun getKey(virusName: String): String {
        // For example, "Avian-Flu X" becomes "avian_flu_x"; the ENGLISH locale keeps the
        // lowercasing the same whatever the device language.
        return virusName.toLowerCase(Locale.ENGLISH).replace("-", "_").replace(" ", "_")
    }

    private fun getInAppPurchases(): InAppPurchases {
        return (activity?.application as PandemicApplication).inAppPurchases!!
    }
}
