@file:JvmName("DatabaseHelperKt")

package de.jaldetro.games.pandemic.database

/**
 * Get singleton instance of DatabaseHelper.
 *
 * @return singleton instance of DatabaseHelper
 */
@Synchronized
fun getDatabaseHelper(): DatabaseHelper {
    // Throws NullPointerException unless initializeDatabaseHelper has run.
    return DatabaseHelper.dbHelperInstance!!
}

@get:JvmName("databaseHelper") val databaseHelper get() = getDatabaseHelper()

/**
 * Creates singleton instance of DatabaseHelper.
 */
@Synchronized
fun initializeDatabaseHelper() {
    // Later calls keep the first instance.
    if (DatabaseHelper.dbHelperInstance == null) {
        DatabaseHelper.dbHelperInstance = DatabaseHelper()
    }
}
