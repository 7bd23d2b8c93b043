/*
 * Tracks the player's money and free scientists, and can save and load both. pay() and
 * hireScientists() spend only when the balance covers the cost. applyDisinfectant() subtracts
 * without that check. restore() resets money and scientists from a saved model, while the hiring
 * cost stays as given to the constructor.
 */
package de.jaldetro.games.pandemic.model

import android.util.Log

import de.jaldetro.games.pandemic.persistentModel.PersistentPlayerModel

class Player(money: Long, availableScientists: Int, scientistHiringCost: Long) {
    var money = money
        private set
    var availableScientists = availableScientists
    val scientistHiringCost = scientistHiringCost

    companion object {
        const val TAG: String = "Player"
    }

    /**
     * Returns false and leaves money unchanged when the amount exceeds the balance, so callers
     * must check the result before acting on the purchase.
     */
    fun pay(amount: Long) : Boolean {
        return if(amount <= money) {
            money -= amount
            true
        } else {
            Log.e(TAG, "Not enough money to pay. It would cost $amount $, but player only got $money $.")
            false
        }
    }

    fun receiveFunds(amount: Long) {
        money += amount
    }

    fun hireScientists(scientistCount: Int) {
        // Int times Long gives a Long cost: hiring 3 scientists at 500 costs 1500, and a shortfall
        // only logs, with no return value to signal failure.
        val cost = scientistCount * scientistHiringCost

        if(cost <= money) {
            money -= cost
            availableScientists += scientistCount
        } else {
            Log.e(TAG, "Not enough money to hire $scientistCount scientists. It would cost $cost $, but player only got $money $.")
        }
    }

    fun applyDisinfectant(amount: Long) {
        // Unlike pay(), this has no balance check, so money can go below zero.
        money -= amount
    }

    fun returnScientistsFromProject(scientistCount: Int) {
        availableScientists += scientistCount
    }

    fun persist(): PersistentPlayerModel = PersistentPlayerModel(money, availableScientists)

    fun restore(persistentPlayer: PersistentPlayerModel) {
        money = persistentPlayer.money
        availableScientists = persistentPlayer.availableScientists

        Log.i(TAG, "Loaded player data: money=$money; availableScientists=$availableScientists;")
    }

}
