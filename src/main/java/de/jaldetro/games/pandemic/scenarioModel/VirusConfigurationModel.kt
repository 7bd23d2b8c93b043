package de.jaldetro.games.pandemic.scenarioModel

/**
 * One entry of viruses/viruses.json, returned by getListOfViruses; name is the virus file's base name.
 */
class VirusConfigurationModel(val name: String)
