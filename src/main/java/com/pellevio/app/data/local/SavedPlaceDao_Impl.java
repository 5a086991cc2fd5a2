/*
 * Stores and reads saved places in the Room table saved_places, written by hand in the form Room
 * generates. upsert replaces the row with the same name; allFlow re-queries whenever saved_places
 * changes; deleteByName removes one place.
 */
package com.pellevio.app.data.local;

import android.database.Cursor;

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

/**
 * Turns SavedPlaceDao calls into SQL on one RoomDatabase, using one insert adapter and one shared
 * delete statement that are both built in the constructor. The two writes run inside a transaction
 * through CoroutinesRoom.execute. allFlow keeps one pooled query alive for the whole life of its
 * Flow. The query is re-run on each change to saved_places and is released only when the callable
 * is finalized.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SavedPlaceDao_Impl implements SavedPlaceDao {
  private final RoomDatabase __db;

  // Its SQL is INSERT OR REPLACE keyed on name. Saving "Home" twice leaves one row holding the
  // later coordinates and timeMs.
  private final EntityInsertionAdapter<SavedPlaceEntity> __insertionAdapterOfSavedPlaceEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  public SavedPlaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedPlaceEntity = new EntityInsertionAdapter<SavedPlaceEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `saved_places` (`name`,`lat`,`lng`,`timeMs`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SavedPlaceEntity value) {
        // None of these columns is nullable, so every value is bound directly with no null branch.
        stmt.bindString(1, value.getName());
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLng());
        stmt.bindLong(4, value.getTimeMs());
      }
    };
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM saved_places WHERE name = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final SavedPlaceEntity p, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSavedPlaceEntity.insert(p);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByName(final String name, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is borrowed for this call only and handed back in the outer finally, even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, name);
        try {
          __db.beginTransaction();
          try {
            // A name with no saved row deletes nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByName.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<SavedPlaceEntity>> allFlow() {
    final String _sql = "SELECT * FROM saved_places ORDER BY timeMs DESC";
    // Acquired once for the whole Flow rather than once per run, because createFlow calls the same
    // callable again on every change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names what is observed. Any committed write to saved_places makes the
    // callable run again and emit a fresh list, with the newest timeMs first.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"saved_places"}, new Callable<List<SavedPlaceEntity>>() {
      @Override
      public List<SavedPlaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMs");
          // An empty table gives an empty list.
          final List<SavedPlaceEntity> _result = new ArrayList<SavedPlaceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SavedPlaceEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final long _tmpTimeMs;
            _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
            _item = new SavedPlaceEntity(_tmpName,_tmpLat,_tmpLng,_tmpTimeMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement is kept for the next re-run and released
          // in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
