/*
 * Wraps the shared AppDatabase so the game can store and read daily statistics rows.
 * initializeDatabase must run first, and every query then goes through the StatisticsDao of that
 * instance. The public getters only choose a StatisticsType and pass its ordinal to one of two
 * private queries, either across all cities or for one city. dropDatabase and closeDatabase tear
 * this state down, after which initializeDatabase is needed again.
 */
package de.jaldetro.games.pandemic.database

import android.content.Context
import android.util.Log
import de.jaldetro.games.pandemic.database.entity.Statistics
import java.io.File

class DatabaseHelper {

    //region properties
    private var db: AppDatabase? = null
    /**
     * Used only in log and exception messages; closeDatabase resets it to empty.
     */
    private var databaseName = ""

    companion object {
        //region properties
        private const val EMPTY = ""
        /**
         * Suffixes of the write-ahead log and shared-memory files SQLite keeps beside the database
         * file in WAL mode; dropDatabase deletes them as well.
         */
        private const val WAL = "-wal"
        private const val SHM = "-shm"

        private const val TAG = "DatabaseHelper"

        /**
         * Process-wide instance, created by initializeDatabaseHelper and returned by
         * getDatabaseHelper.
         */
        var dbHelperInstance: DatabaseHelper? = null
        //endregion
    }
    //endregion

    //region methods
    @Synchronized
    fun initializeDatabase(context: Context, databaseName: String) {
        this.databaseName = databaseName
        db = AppDatabase.getInstance(context, databaseName)
        val openHelper = db!!.openHelper
        // Requesting a database from the open helper makes Room open or create the file now rather
        // than at the first query, so the integrity check below runs against it.
        val writableDatabase = openHelper.readableDatabase

        Log.i(
            TAG,
            "Database $databaseName initialized. db OK: ${writableDatabase.isDatabaseIntegrityOk}"
        )
    }

    @Synchronized
    fun addMultipleStatistics(statistics: List<Statistics>) {
        // Throws when initializeDatabase has not run or closeDatabase has cleared the instance.
        if (db == null) {
            Log.e(TAG, "Database $databaseName instance is null!!!")
            throw Exception("Database $databaseName instance is null!!!")
        } else {
            db!!.statisticsDao().addMultiple(statistics)
        }
    }

    //region get statistics
    @Synchronized
    fun getGeneralDailyInfected(virus: Int): List<StatisticsData?> {
        return getGeneralDailyStatistics(virus, StatisticsType.INFECTED)
    }

    @Synchronized
    fun getGeneralDailyRecovered(virus: Int): List<StatisticsData?> {
        return getGeneralDailyStatistics(virus, StatisticsType.RECOVERED)
    }

    @Synchronized
    fun getGeneralDailyDead(virus: Int): List<StatisticsData?> {
        return getGeneralDailyStatistics(virus, StatisticsType.DEAD)
    }

    @Synchronized
    fun getGeneralDailyIncidence(virus: Int): List<StatisticsData?> {
        return getGeneralDailyStatistics(virus, StatisticsType.INCIDENCE)
    }

    @Synchronized
    private fun getGeneralDailyStatistics(virus: Int, statisticsType: StatisticsType): List<StatisticsData?> {
        if (db == null) {
            Log.e(TAG, "Database $databaseName instance is null!!!")
            throw Exception("Database $databaseName instance is null!!!")
        } else {
            // The type is passed as its enum ordinal, so INFECTED sends 0 and INCIDENCE sends 3.
            return db!!.statisticsDao().getGeneralDailyStatistics(virus, statisticsType.ordinal)
        }
    }

    @Synchronized
    fun getCityDailyInfected(city: Int, virus: Int): List<StatisticsData?> {
        return getCityDailyStatistics(city, virus, StatisticsType.INFECTED)
    }

    @Synchronized
    fun getCityDailyRecovered(city: Int, virus: Int): List<StatisticsData?> {
        return getCityDailyStatistics(city, virus, StatisticsType.RECOVERED)
    }

    @Synchronized
    fun getCityDailyDead(city: Int, virus: Int): List<StatisticsData?> {
        return getCityDailyStatistics(city, virus, StatisticsType.DEAD)
    }

    @Synchronized
    fun getCityDailyIncidence(city: Int, virus: Int): List<StatisticsData?> {
        return getCityDailyStatistics(city, virus, StatisticsType.INCIDENCE)
    }

    @Synchronized
    private fun getCityDailyStatistics(city: Int, virus: Int, statisticsType: StatisticsType): List<StatisticsData?> {
        if (db == null) {
            Log.e(TAG, "Database $databaseName instance is null!!!")
            throw Exception("Database $databaseName instance is null!!!")
        } else {
            return db!!.statisticsDao().getCityDailyStatistics(city, virus, statisticsType.ordinal)
        }
    }

    @Synchronized
    fun getLastDay(): Int {
        // Unlike the statistics getters, this method and syncDatabaseWithSavedGame go through
        // db!!, so before initialization they throw NullPointerException rather than the logged
        // Exception.
        return db!!.statisticsDao().getLastDay()
    }
    //endregion

    @Synchronized
    fun syncDatabaseWithSavedGame(day: Int) {
        db!!.statisticsDao().syncDatabaseToDay(day)
    }

    @Synchronized
    fun dropDatabase(context: Context, name: String): Boolean {
        if (db != null) {
            // The Room database is closed before its reference is dropped, so the files are no
            // longer held open when they are deleted below.
            db!!.close()
        }

        closeDatabase()

        val databasePath: File = context.getDatabasePath(name)
        val databasePathShm: File = context.getDatabasePath(name + SHM)
        val databasePathWal: File = context.getDatabasePath(name + WAL)

        if (databasePathShm.exists()) {
            databasePathShm.delete()
        }

        if (databasePathWal.exists()) {
            databasePathWal.delete()
        }

        // Returns whether the main file was deleted; false if it did not exist, even when side
        // files were removed.
        return if (databasePath.exists()) {
            databasePath.delete()
        } else false
    }

    @Synchronized
    fun closeDatabase() {
        AppDatabase.dropInstance()
        db = null
        databaseName = EMPTY
    }
    //endregion
}
