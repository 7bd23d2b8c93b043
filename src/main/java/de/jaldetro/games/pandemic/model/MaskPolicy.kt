/*
 * Holds two mask flags that are never both true, and converts them to and from MaskPolicyModel for
 * saving.
 */
package de.jaldetro.games.pandemic.model

import de.jaldetro.games.pandemic.persistentModel.MaskPolicyModel

class MaskPolicy {

    /**
     * Setting either flag to true clears the other; setting a flag to false leaves the other
     * untouched.
     */
    var maskEnforced : Boolean = false
        set(value) {
            if (value)
                maskPurchased = false

            field = value
        }

    var maskPurchased : Boolean = false
        set(value) {
            if (value)
                maskEnforced = false

            field = value
        }

    fun persist(): MaskPolicyModel {
        return MaskPolicyModel(
            maskEnforced = maskEnforced,
            maskPurchased = maskPurchased,
        )
    }

    fun restore(maskPolicy: MaskPolicyModel?) {
        if (maskPolicy != null) {
            // The order of assignment matters: a saved model with both flags true restores as
            // enforced false and purchased true, because the second setter clears the first.
            maskEnforced = maskPolicy.maskEnforced
            maskPurchased = maskPolicy.maskPurchased
        } else {
            maskEnforced = false
            maskPurchased = false
        }
    }
}
