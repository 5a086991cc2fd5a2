/*
 * Stores and reads trip breaks in the Room table trip_breaks, written by hand in the form Room
 * generates. Every write runs as a suspend call through CoroutinesRoom.execute in its own
 * transaction; the two reads (allForTrip, openBreak) are one-shot lookups scoped by tripId.
 */
package com.pellevio.app.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Turns each BreakDao call into SQL on one RoomDatabase. The constructor builds one insert adapter
 * and two shared delete statements, and each write method borrows its statement and gives it back.
 * Writes go through CoroutinesRoom.execute with inTransaction set and also open their own
 * transaction. If a statement throws, the transaction is never marked successful, so
 * endTransaction rolls it back and the exception reaches the suspended caller. Reads bind tripId
 * into a pooled RoomSQLiteQuery, map each cursor row to a BreakRecordEntity by column name, and
 * release the query and close the cursor once the single run is done.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BreakDao_Impl implements BreakDao {
  // Every adapter, shared statement and query in this class runs against this database, and the
  // transactions begun below are opened on it.
  private final RoomDatabase __db;

  // Built once and reused for every upsert. Its SQL is INSERT OR REPLACE, so saving a break whose
  // id is already stored overwrites that row instead of failing on the primary key.
  private final EntityInsertionAdapter<BreakRecordEntity> __insertionAdapterOfBreakRecordEntity;

  // Compiled once and shared. acquire hands out the statement and release returns it, so each
  // delete releases it in a finally even when the delete throws.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteForTrip;

  public BreakDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBreakRecordEntity = new EntityInsertionAdapter<BreakRecordEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `trip_breaks` (`id`,`tripId`,`startedAtMs`,`endedAtMs`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, BreakRecordEntity value) {
        // Parameter positions are 1-based and follow the column list in createQuery: id, tripId,
        // startedAtMs, then endedAtMs.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getTripId());
        stmt.bindLong(3, value.getStartedAtMs());
        // A missing end is bound as SQL NULL, which keeps the break open. For example, a break
        // that started at 1000 with no end is stored as (id, tripId, 1000, NULL), and openBreak
        // then matches it.
        if (value.getEndedAtMs() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getEndedAtMs());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_breaks WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteForTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_breaks WHERE tripId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final BreakRecordEntity b, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only after insert returns. An insert that throws reaches
        // endTransaction unmarked and is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBreakRecordEntity.insert(b);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final String breakId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The bound id stays on the shared statement until it is released in the outer finally.
        _stmt.bindString(_argIndex, breakId);
        try {
          __db.beginTransaction();
          try {
            // An id that matches no row deletes nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteForTrip(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForTrip.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
        try {
          __db.beginTransaction();
          try {
            // Removes every break of the trip, open or closed. A tripId with no breaks leaves the
            // table unchanged.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteForTrip.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object allForTrip(final String tripId,
      final Continuation<? super List<BreakRecordEntity>> $completion) {
    final String _sql = "SELECT * FROM trip_breaks WHERE tripId = ? ORDER BY startedAtMs ASC";
    // The second argument is the number of bound parameters. The pooled query is released in the
    // finally below after its single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tripId);
    // Room cancels this signal when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BreakRecordEntity>>() {
      @Override
      public List<BreakRecordEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfStartedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAtMs");
          final int _cursorIndexOfEndedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endedAtMs");
          // getCount only pre-sizes the list. A trip with no breaks gives an empty list, not null.
          final List<BreakRecordEntity> _result = new ArrayList<BreakRecordEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BreakRecordEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTripId;
            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            final long _tmpStartedAtMs;
            _tmpStartedAtMs = _cursor.getLong(_cursorIndexOfStartedAtMs);
            final Long _tmpEndedAtMs;
            // The isNull check keeps NULL as null instead of reading it as a number, so open
            // breaks come back with endedAtMs null.
            if (_cursor.isNull(_cursorIndexOfEndedAtMs)) {
              _tmpEndedAtMs = null;
            } else {
              _tmpEndedAtMs = _cursor.getLong(_cursorIndexOfEndedAtMs);
            }
            _item = new BreakRecordEntity(_tmpId,_tmpTripId,_tmpStartedAtMs,_tmpEndedAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object openBreak(final String tripId,
      final Continuation<? super BreakRecordEntity> $completion) {
    // endedAtMs IS NULL selects only open breaks. With LIMIT 1 and no ORDER BY, which of several
    // open breaks comes back is left to SQLite.
    final String _sql = "SELECT * FROM trip_breaks WHERE tripId = ? AND endedAtMs IS NULL LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tripId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BreakRecordEntity>() {
      @Override
      public BreakRecordEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfStartedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAtMs");
          final int _cursorIndexOfEndedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endedAtMs");
          final BreakRecordEntity _result;
          // No row means the trip has no open break, and the caller gets null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTripId;
            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            final long _tmpStartedAtMs;
            _tmpStartedAtMs = _cursor.getLong(_cursorIndexOfStartedAtMs);
            final Long _tmpEndedAtMs;
            if (_cursor.isNull(_cursorIndexOfEndedAtMs)) {
              _tmpEndedAtMs = null;
            } else {
              _tmpEndedAtMs = _cursor.getLong(_cursorIndexOfEndedAtMs);
            }
            _result = new BreakRecordEntity(_tmpId,_tmpTripId,_tmpStartedAtMs,_tmpEndedAtMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list: every column maps directly to String, long or Long, so no type
  // converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
