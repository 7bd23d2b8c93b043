/*
 * Supplies Room with the SQLite open helper, the invalidation tracker and the single DAO for
 * AppDatabase. createOpenHelper wraps a RoomOpenHelper delegate for schema version 1 that creates
 * or drops the one table; on open it keeps the database in mDatabase and starts the invalidation
 * tracker, which watches only that table. clearAllTables empties the table inside a transaction.
 * statisticsDao builds its DAO on the first call and returns that same instance afterwards.
 */
package de.jaldetro.games.pandemic.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.jaldetro.games.pandemic.database.dao.StatisticsDao;
import de.jaldetro.games.pandemic.database.dao.StatisticsDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * The implementation Room.databaseBuilder looks up by name for AppDatabase: one `Statistics` table
 * with the columns of entity.Statistics, as StatisticsDao_Impl reads and writes them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Passed to RoomOpenHelper twice, as the identity hash and the legacy hash, so that
  // RoomOpenHelper can compare them with the hash stored in an existing database file.
  private static final String IDENTITY_HASH = "f69de3cc7ee103fb4d9c95d7d206a65a";

  // volatile so that the unlocked null check in statisticsDao only ever sees a fully built DAO
  // that another thread published.
  private volatile StatisticsDao _statisticsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version that RoomOpenHelper passes to SQLite; this delegate holds no
    // migrations of its own.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // An id of 0 is inserted as NULL (see StatisticsDao_Impl), so SQLite hands out the row id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `day` INTEGER NOT NULL, `city` INTEGER NOT NULL, `virus` INTEGER NOT NULL, `type` INTEGER NOT NULL, `value` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Statistics`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored first so that the base class has the open database before the
        // tracker sets itself up on it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so there are no shadow tables and no views, and "Statistics" is the
    // only table that observers can watch.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Statistics");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If execSQL throws, setTransactionSuccessful is skipped and endTransaction in the finally
      // block rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Statistics`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public StatisticsDao statisticsDao() {
    if (_statisticsDao != null) {
      return _statisticsDao;
    }
    // Double-checked locking: two threads that both see null at the first check still create only
    // one StatisticsDao_Impl, because the second null check runs under the lock.
    synchronized (this) {
      if (_statisticsDao == null) {
        _statisticsDao = new StatisticsDao_Impl(this);
      }
      return _statisticsDao;
    }
  }
}
