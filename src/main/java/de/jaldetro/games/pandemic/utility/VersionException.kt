package de.jaldetro.games.pandemic.utility

//Thrown when a version string is bad (for example if it contains letters, etc)
class VersionException(message: String) : Exception(message)
