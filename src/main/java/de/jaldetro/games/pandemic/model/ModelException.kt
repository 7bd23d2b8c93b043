/*
 * Exception type for model errors that carries only a message.
 */
package de.jaldetro.games.pandemic.model

class ModelException(message: String) : Exception(message) {

}
