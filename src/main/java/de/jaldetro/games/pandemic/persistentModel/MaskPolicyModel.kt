/*
 * Stores whether masks are enforced and purchased; both default to false.
 */
package de.jaldetro.games.pandemic.persistentModel

class MaskPolicyModel(val maskEnforced: Boolean = false,
                      val maskPurchased: Boolean = false)
