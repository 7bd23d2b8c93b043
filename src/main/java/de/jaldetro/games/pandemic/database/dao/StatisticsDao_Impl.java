/*
 * Data access for per-day statistics rows keyed by city, virus and type, built on Room's database
 * and statement adapters. Writes run inside a transaction that is committed only when
 * setTransactionSuccessful is reached, so a thrown exception rolls them back. The read methods sum
 * values per day for charts, and syncDatabaseToDay together with getLastDay lets callers trim and
 * locate the newest recorded day. Every acquired query or shared statement is released in a
 * finally block once its cursor or update is done.
 */
package de.jaldetro.games.pandemic.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.jaldetro.games.pandemic.database.StatisticsData;
import de.jaldetro.games.pandemic.database.entity.Statistics;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisticsDao_Impl implements StatisticsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Statistics> __insertionAdapterOfStatistics;

  private final EntityDeletionOrUpdateAdapter<Statistics> __deletionAdapterOfStatistics;

  private final SharedSQLiteStatement __preparedStmtOfSyncDatabaseToDay;

  public StatisticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder order in the INSERT must match the bind indices below: id, day, city, virus,
    // type, value.
    this.__insertionAdapterOfStatistics = new EntityInsertionAdapter<Statistics>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that has no id yet is not stored with id
        // 0; OR ABORT makes a conflicting row throw instead of being replaced.
        return "INSERT OR ABORT INTO `Statistics` (`id`,`day`,`city`,`virus`,`type`,`value`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Statistics value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDay());
        stmt.bindLong(3, value.getCity());
        stmt.bindLong(4, value.getVirus());
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getValue());
      }
    };
    // Deletion matches on id only, so the other fields of the passed entity are ignored.
    this.__deletionAdapterOfStatistics = new EntityDeletionOrUpdateAdapter<Statistics>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Statistics` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Statistics value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // One compiled statement is shared and reused across calls; callers must acquire it and
    // release it when finished.
    this.__preparedStmtOfSyncDatabaseToDay = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Statistics WHERE day > ?";
        return _query;
      }
    };
  }

  // All varargs entities go in one transaction, so if any insert aborts, none of them are kept.
  @Override
  public void add(final Statistics... statistics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStatistics.insert(statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Statistics statistics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStatistics.handle(statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Delegates to the interface's default implementation, which may call add per element; the outer
  // transaction makes the whole list commit or roll back together.
  @Override
  public void addMultiple(final List<Statistics> statistics) {
    __db.beginTransaction();
    try {
      StatisticsDao.DefaultImpls.addMultiple(StatisticsDao_Impl.this, statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row after the given day, e.g. day 5 keeps days 1 to 5 and drops day 6 onward.
  @Override
  public void syncDatabaseToDay(final int day) {
    __db.assertNotSuspendingTransaction();
    // The statement is released after endTransaction in the finally block, so it returns to the
    // pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSyncDatabaseToDay.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, day);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSyncDatabaseToDay.release(_stmt);
    }
  }

  // Sums value across all cities for each day with the given virus and type; rows (day 1, 3) and
  // (day 1, 4) become one entry (1, 7).
  @Override
  public List<StatisticsData> getGeneralDailyStatistics(final int virus, final int type) {
    final String _sql = "SELECT day as day, sum(value) as value FROM Statistics WHERE virus = ? AND type = ? GROUP BY day";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, virus);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // getCount sizes the list up front; moveToNext then walks each grouped row once.
      final List<StatisticsData> _result = new ArrayList<StatisticsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatisticsData _item;
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item = new StatisticsData(_tmpDay,_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same per-day sum as the general query, but restricted to one city.
  @Override
  public List<StatisticsData> getCityDailyStatistics(final int city, final int virus,
      final int type) {
    final String _sql = "SELECT day as day, sum(value) as value FROM Statistics WHERE virus = ? AND city = ? AND type = ? GROUP BY day";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binds follow the SQL placeholder order virus, city, type, which differs from the parameter
    // order.
    _statement.bindLong(_argIndex, virus);
    _argIndex = 2;
    _statement.bindLong(_argIndex, city);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<StatisticsData> _result = new ArrayList<StatisticsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StatisticsData _item;
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item = new StatisticsData(_tmpDay,_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the highest stored day.
  @Override
  public int getLastDay() {
    final String _sql = "SELECT max(day) as day FROM Statistics";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY yields one row even on an empty table, with NULL for
      // max(day); the 0 fallback here covers only a cursor that has no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
