/*
 * Room database with the single Statistics table, kept as one process-wide instance that
 * getInstance builds lazily and dropInstance forgets; DatabaseHelper wraps it.
 */
package de.jaldetro.games.pandemic.database

import android.content.Context
import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import de.jaldetro.games.pandemic.database.dao.StatisticsDao
import de.jaldetro.games.pandemic.database.entity.Statistics

@androidx.room.Database(
    entities = [Statistics::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun statisticsDao(): StatisticsDao

    companion object {
        //region properties
        private const val TAG = "AppDatabase"

        /**
         * Shared by every caller; both companion methods are synchronized, so only one build can
         * run at a time.
         */
        private var instance: AppDatabase? = null
        //endregion

        //region methods
        @Synchronized
        fun getInstance(context: Context, databaseName: String): AppDatabase? {
            // The name is used only when building: once an instance exists it is returned as is,
            // so asking for "b" after "a" was built still returns the "a" database.
            if (instance == null) {
                Log.i(TAG, "Database instance is null. Create/load database $databaseName.")

                instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java, databaseName
                ).enableMultiInstanceInvalidation().build()
            } else {
                Log.i(TAG, "Database instance is NOT null. Database $databaseName exists!.")
            }

            return instance
        }

        @Synchronized
        fun dropInstance() {
            Log.i(TAG, "Drop instance: set instance = null.")
            // Only forgets the reference without closing it; DatabaseHelper.dropDatabase closes
            // the database before reaching this.
            instance = null
        }
        //endregion
    }
}
