package de.jaldetro.games.pandemic.uiHelper

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object UiKeyboardHelpers {
    /**
     * Hides the soft keyboard of the activity's window; nothing happens when it is not shown.
     */
    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
