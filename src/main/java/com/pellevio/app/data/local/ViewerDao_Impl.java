/*
 * Stores and reads viewer trip records in the Room table viewer_trip, with each row addressed by
 * accessKey. Every write runs as a suspend call through CoroutinesRoom.execute and wraps its
 * single statement in its own transaction. Reads come in two kinds: one-shot lookups (activeList,
 * byKey) and allFlow, which re-queries whenever viewer_trip changes. The update methods change the
 * status columns: markSeen records contact and clears unreachableSinceMs, markUnreachable stamps
 * only the first failure time, markEndedByOwner sets expired and endedAtMs, and touch moves
 * lastOpenedAtMs, the key both lists sort by. upsert rewrites all nine columns, so it overwrites
 * whatever those updates set.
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

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ViewerDao_Impl implements ViewerDao {
  // Every adapter and shared statement below is bound to this database, and each write opens and
  // closes its transaction on it.
  private final RoomDatabase __db;

  // Writes a whole ViewerTripEntity as one row; because its query is INSERT OR REPLACE, a row that
  // conflicts on a key is deleted and replaced, not merged field by field.
  private final EntityInsertionAdapter<ViewerTripEntity> __insertionAdapterOfViewerTripEntity;

  // Each shared statement is compiled once and handed out by acquire(); every caller must
  // release() it, or later calls cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfMarkEndedByOwner;

  private final SharedSQLiteStatement __preparedStmtOfMarkSeen;

  private final SharedSQLiteStatement __preparedStmtOfMarkUnreachable;

  private final SharedSQLiteStatement __preparedStmtOfTouch;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public ViewerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfViewerTripEntity = new EntityInsertionAdapter<ViewerTripEntity>(__db) {
      @Override
      protected String createQuery() {
        // The nine placeholders are filled by position in bind() below, so this column list and
        // the bind indices 1 to 9 must stay in the same order.
        return "INSERT OR REPLACE INTO `viewer_trips` (`accessKey`,`tripId`,`label`,`joinedAtMs`,`lastOpenedAtMs`,`expired`,`endedAtMs`,`lastSeenAtMs`,`unreachableSinceMs`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ViewerTripEntity value) {
        // accessKey, tripId and label are bound with no null check, so the code treats them as
        // required values.
        stmt.bindString(1, value.getAccessKey());
        stmt.bindString(2, value.getTripId());
        stmt.bindString(3, value.getLabel());
        stmt.bindLong(4, value.getJoinedAtMs());
        stmt.bindLong(5, value.getLastOpenedAtMs());
        // The boolean is stored as 1 or 0; the readers turn it back with != 0, so any nonzero
        // stored value reads as true.
        final int _tmp = value.getExpired() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // The three nullable Long columns need an explicit bindNull, because passing a null Long
        // to bindLong would unbox it and throw a NullPointerException.
        if (value.getEndedAtMs() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getEndedAtMs());
        }
        if (value.getLastSeenAtMs() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getLastSeenAtMs());
        }
        if (value.getUnreachableSinceMs() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getUnreachableSinceMs());
        }
      }
    };
    this.__preparedStmtOfMarkEndedByOwner = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Setting expired = 1 drops the row from activeList, which filters on expired = 0, but
        // allFlow still returns it.
        final String _query = "UPDATE viewer_trips SET expired = 1, endedAtMs = ? WHERE accessKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A successful sighting also resets unreachableSinceMs to NULL, so the next
        // markUnreachable call starts a fresh outage time.
        final String _query = "UPDATE viewer_trips SET lastSeenAtMs = ?, unreachableSinceMs = NULL WHERE accessKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkUnreachable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // COALESCE keeps the first failure time: if unreachableSinceMs is already 1000 and nowMs
        // is 5000, it stays 1000; if it is NULL it becomes 5000. Only markSeen, or an upsert that
        // carries null, clears it again.
        final String _query = "UPDATE viewer_trips SET unreachableSinceMs = COALESCE(unreachableSinceMs, ?) WHERE accessKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfTouch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the sort key changes here; a later write to the row sends it to the top of both
        // ordered lists.
        final String _query = "UPDATE viewer_trips SET lastOpenedAtMs = ? WHERE accessKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A key with no matching row deletes nothing and raises no error.
        final String _query = "DELETE FROM viewer_trips WHERE accessKey = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final ViewerTripEntity trip, final Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the callable in a transaction context off the caller's
    // thread; the result goes to $completion rather than being returned directly.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert runs inside an explicit transaction; if it throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfViewerTripEntity.insert(trip);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object markEndedByOwner(final String accessKey, final long endedAtMs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens. The outer finally
        // releases it even when the update or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkEndedByOwner.acquire();
        int _argIndex = 1;
        // Bind order follows the placeholders: endedAtMs fills the SET value first, then accessKey
        // fills the WHERE clause.
        _stmt.bindLong(_argIndex, endedAtMs);
        _argIndex = 2;
        _stmt.bindString(_argIndex, accessKey);
        try {
          __db.beginTransaction();
          try {
            // The number of affected rows is discarded, so an unknown accessKey finishes normally
            // with no change.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkEndedByOwner.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markSeen(final String accessKey, final long seenMs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same pattern as markEndedByOwner: acquire, bind seenMs then accessKey, update in a
        // transaction, release in the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSeen.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, seenMs);
        _argIndex = 2;
        _stmt.bindString(_argIndex, accessKey);
        try {
          __db.beginTransaction();
          try {
            // With no row for this key, nothing is written and no row is created; a sighting can
            // only update an existing row.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkSeen.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markUnreachable(final String accessKey, final long nowMs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // nowMs is bound as the COALESCE fallback and is used only when the stored value is NULL.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUnreachable.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, nowMs);
        _argIndex = 2;
        _stmt.bindString(_argIndex, accessKey);
        try {
          __db.beginTransaction();
          try {
            // Calling this many times during one outage leaves the first timestamp in place, so
            // the gap up to nowMs grows over time.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkUnreachable.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object touch(final String accessKey, final long nowMs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // nowMs becomes the new lastOpenedAtMs, which is what allFlow and activeList sort by,
        // newest first.
        final SupportSQLiteStatement _stmt = __preparedStmtOfTouch.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, nowMs);
        _argIndex = 2;
        _stmt.bindString(_argIndex, accessKey);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfTouch.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByKey(final String accessKey, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Only one placeholder here, so accessKey is at index 1.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, accessKey);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByKey.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ViewerTripEntity>> allFlow() {
    // Most recently opened rows come first; rows with equal lastOpenedAtMs have no defined
    // relative order.
    final String _sql = "SELECT * FROM viewer_trips ORDER BY lastOpenedAtMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not wrapped in a transaction. Room watches the table named here, so
    // each committed write to viewer_trip, such as touch, causes the callable to run again and
    // emit a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"viewer_trips"}, new Callable<List<ViewerTripEntity>>() {
      @Override
      public List<ViewerTripEntity> call() throws Exception {
        // Each emission opens a new cursor on the same statement object, which is why the
        // statement is not released after one run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccessKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKey");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfJoinedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "joinedAtMs");
          final int _cursorIndexOfLastOpenedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedAtMs");
          final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
          final int _cursorIndexOfEndedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endedAtMs");
          final int _cursorIndexOfLastSeenAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAtMs");
          final int _cursorIndexOfUnreachableSinceMs = CursorUtil.getColumnIndexOrThrow(_cursor, "unreachableSinceMs");
          // getCount sizes the list up front; an empty table gives an empty list, never null.
          final List<ViewerTripEntity> _result = new ArrayList<ViewerTripEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ViewerTripEntity _item;
            final String _tmpAccessKey;
            _tmpAccessKey = _cursor.getString(_cursorIndexOfAccessKey);
            final String _tmpTripId;
            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final long _tmpJoinedAtMs;
            _tmpJoinedAtMs = _cursor.getLong(_cursorIndexOfJoinedAtMs);
            final long _tmpLastOpenedAtMs;
            _tmpLastOpenedAtMs = _cursor.getLong(_cursorIndexOfLastOpenedAtMs);
            final boolean _tmpExpired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfExpired);
            _tmpExpired = _tmp != 0;
            final Long _tmpEndedAtMs;
            // The isNull check keeps a NULL column as a null Long instead of a number read from
            // the cursor.
            if (_cursor.isNull(_cursorIndexOfEndedAtMs)) {
              _tmpEndedAtMs = null;
            } else {
              _tmpEndedAtMs = _cursor.getLong(_cursorIndexOfEndedAtMs);
            }
            final Long _tmpLastSeenAtMs;
            if (_cursor.isNull(_cursorIndexOfLastSeenAtMs)) {
              _tmpLastSeenAtMs = null;
            } else {
              _tmpLastSeenAtMs = _cursor.getLong(_cursorIndexOfLastSeenAtMs);
            }
            final Long _tmpUnreachableSinceMs;
            if (_cursor.isNull(_cursorIndexOfUnreachableSinceMs)) {
              _tmpUnreachableSinceMs = null;
            } else {
              _tmpUnreachableSinceMs = _cursor.getLong(_cursorIndexOfUnreachableSinceMs);
            }
            // Constructor arguments follow the table's column order; reordering the entity's
            // constructor parameters would need this call changed to match.
            _item = new ViewerTripEntity(_tmpAccessKey,_tmpTripId,_tmpLabel,_tmpJoinedAtMs,_tmpLastOpenedAtMs,_tmpExpired,_tmpEndedAtMs,_tmpLastSeenAtMs,_tmpUnreachableSinceMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is finalized, because the flow may run
        // the query again at any time until then.
        _statement.release();
      }
    });
  }

  @Override
  public Object activeList(final Continuation<? super List<ViewerTripEntity>> $completion) {
    // Same mapping as allFlow, but rows with expired set by markEndedByOwner are left out, and the
    // result is a single snapshot.
    final String _sql = "SELECT * FROM viewer_trips WHERE expired = 0 ORDER BY lastOpenedAtMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets a cancelled coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ViewerTripEntity>>() {
      @Override
      public List<ViewerTripEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccessKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKey");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfJoinedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "joinedAtMs");
          final int _cursorIndexOfLastOpenedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedAtMs");
          final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
          final int _cursorIndexOfEndedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endedAtMs");
          final int _cursorIndexOfLastSeenAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAtMs");
          final int _cursorIndexOfUnreachableSinceMs = CursorUtil.getColumnIndexOrThrow(_cursor, "unreachableSinceMs");
          final List<ViewerTripEntity> _result = new ArrayList<ViewerTripEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ViewerTripEntity _item;
            final String _tmpAccessKey;
            _tmpAccessKey = _cursor.getString(_cursorIndexOfAccessKey);
            final String _tmpTripId;
            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final long _tmpJoinedAtMs;
            _tmpJoinedAtMs = _cursor.getLong(_cursorIndexOfJoinedAtMs);
            final long _tmpLastOpenedAtMs;
            _tmpLastOpenedAtMs = _cursor.getLong(_cursorIndexOfLastOpenedAtMs);
            final boolean _tmpExpired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfExpired);
            _tmpExpired = _tmp != 0;
            final Long _tmpEndedAtMs;
            if (_cursor.isNull(_cursorIndexOfEndedAtMs)) {
              _tmpEndedAtMs = null;
            } else {
              _tmpEndedAtMs = _cursor.getLong(_cursorIndexOfEndedAtMs);
            }
            final Long _tmpLastSeenAtMs;
            if (_cursor.isNull(_cursorIndexOfLastSeenAtMs)) {
              _tmpLastSeenAtMs = null;
            } else {
              _tmpLastSeenAtMs = _cursor.getLong(_cursorIndexOfLastSeenAtMs);
            }
            final Long _tmpUnreachableSinceMs;
            if (_cursor.isNull(_cursorIndexOfUnreachableSinceMs)) {
              _tmpUnreachableSinceMs = null;
            } else {
              _tmpUnreachableSinceMs = _cursor.getLong(_cursorIndexOfUnreachableSinceMs);
            }
            _item = new ViewerTripEntity(_tmpAccessKey,_tmpTripId,_tmpLabel,_tmpJoinedAtMs,_tmpLastOpenedAtMs,_tmpExpired,_tmpEndedAtMs,_tmpLastSeenAtMs,_tmpUnreachableSinceMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs once, so its statement is released together with the cursor rather
          // than in a finalizer.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object byKey(final String accessKey,
      final Continuation<? super ViewerTripEntity> $completion) {
    final String _sql = "SELECT * FROM viewer_trips WHERE accessKey = ?";
    // One argument slot is reserved, and accessKey is bound to it before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, accessKey);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ViewerTripEntity>() {
      @Override
      public ViewerTripEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccessKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKey");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfJoinedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "joinedAtMs");
          final int _cursorIndexOfLastOpenedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedAtMs");
          final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
          final int _cursorIndexOfEndedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endedAtMs");
          final int _cursorIndexOfLastSeenAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAtMs");
          final int _cursorIndexOfUnreachableSinceMs = CursorUtil.getColumnIndexOrThrow(_cursor, "unreachableSinceMs");
          final ViewerTripEntity _result;
          // Only the first row is read; any further rows with the same accessKey are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpAccessKey;
            _tmpAccessKey = _cursor.getString(_cursorIndexOfAccessKey);
            final String _tmpTripId;
            _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final long _tmpJoinedAtMs;
            _tmpJoinedAtMs = _cursor.getLong(_cursorIndexOfJoinedAtMs);
            final long _tmpLastOpenedAtMs;
            _tmpLastOpenedAtMs = _cursor.getLong(_cursorIndexOfLastOpenedAtMs);
            final boolean _tmpExpired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfExpired);
            _tmpExpired = _tmp != 0;
            final Long _tmpEndedAtMs;
            if (_cursor.isNull(_cursorIndexOfEndedAtMs)) {
              _tmpEndedAtMs = null;
            } else {
              _tmpEndedAtMs = _cursor.getLong(_cursorIndexOfEndedAtMs);
            }
            final Long _tmpLastSeenAtMs;
            if (_cursor.isNull(_cursorIndexOfLastSeenAtMs)) {
              _tmpLastSeenAtMs = null;
            } else {
              _tmpLastSeenAtMs = _cursor.getLong(_cursorIndexOfLastSeenAtMs);
            }
            final Long _tmpUnreachableSinceMs;
            if (_cursor.isNull(_cursorIndexOfUnreachableSinceMs)) {
              _tmpUnreachableSinceMs = null;
            } else {
              _tmpUnreachableSinceMs = _cursor.getLong(_cursorIndexOfUnreachableSinceMs);
            }
            _result = new ViewerTripEntity(_tmpAccessKey,_tmpTripId,_tmpLabel,_tmpJoinedAtMs,_tmpLastOpenedAtMs,_tmpExpired,_tmpEndedAtMs,_tmpLastSeenAtMs,_tmpUnreachableSinceMs);
          } else {
            // A missing key yields null rather than an exception, so callers must handle absence.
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

  // No type converters are needed: each column maps straight to a String, long, boolean or
  // nullable Long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
