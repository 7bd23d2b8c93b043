/*
 * Wraps the versioned list of virus entries read from viruses/viruses.json.
 */
package de.jaldetro.games.pandemic.scenarioModel

class VirusesModel(val version: String, val viruses: List<VirusConfigurationModel>)
