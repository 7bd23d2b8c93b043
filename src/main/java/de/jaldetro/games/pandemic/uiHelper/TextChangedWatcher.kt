/*
 * Turns TextWatcher into a single callback that receives the new text, or an empty string when the
 * sequence is null.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.text.Editable
import android.text.TextWatcher

class TextChangedWatcher(var callback: (s: String) -> Unit) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        callback(s?.toString() ?: "")
    }

    override fun afterTextChanged(e: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
