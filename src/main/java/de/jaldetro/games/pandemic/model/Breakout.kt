/*
 * Pairs a day with a virus, persisting the virus by name and restoring it by lookup.
 */
package de.jaldetro.games.pandemic.model

import de.jaldetro.games.pandemic.persistentModel.PersistentBreakoutScheduleModel

class Breakout(var day: Int, var virus: Virus) {

	fun persist(): PersistentBreakoutScheduleModel {
		return PersistentBreakoutScheduleModel(this.day, this.virus.name)
	}

	companion object {
		fun restore(persistentModelPersistent: PersistentBreakoutScheduleModel): Breakout {
			// The virus is looked up by name through the top-level game object, not rebuilt from
			// the model.
			val virus = game.getVirus(persistentModelPersistent.virusName)
			return Breakout(persistentModelPersistent.day, virus)
		}
	}
}
