/*
 * Reads and deletes trips in the Room table active_trip, written by hand in the form Room
 * generates. activeTrip is a one-shot lookup and allFlow re-queries whenever active_trip changes;
 * both map rows through one cursor converter. The delete methods each remove one trip's rows from
 * one table, and deleteTrip runs the interface's body, which calls them all, in one transaction.
 * eventsOf reads a trip's events oldest first; insertEvent stores one, replacing by eventId.
 */
package com.pellevio.app.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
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
public final class TripDao_Impl implements TripDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventEntity> __insertionAdapterOfEventEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTripRow;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStateOf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLegsOf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSamplesOf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEventsOf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpensesOf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBreaksOf;

  public TripDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `trip_events` (`eventId`,`tripId`,`type`,`eventTimeMs`,`payloadJson`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindString(1, value.getEventId());
        stmt.bindString(2, value.getTripId());
        stmt.bindString(3, value.getType());
        stmt.bindLong(4, value.getEventTimeMs());
        stmt.bindString(5, value.getPayloadJson());
      }
    };
    this.__preparedStmtOfDeleteTripRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM active_trip WHERE tripId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStateOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_state WHERE tripId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLegsOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_legs WHERE tripId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSamplesOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM location_samples WHERE tripId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEventsOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_events WHERE tripId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpensesOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM expenses WHERE tripId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBreaksOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trip_breaks WHERE tripId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object deleteTripRow(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripRow.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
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
          __preparedStmtOfDeleteTripRow.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteStateOf(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStateOf.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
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
          __preparedStmtOfDeleteStateOf.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteLegsOf(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLegsOf.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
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
          __preparedStmtOfDeleteLegsOf.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSamplesOf(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSamplesOf.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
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
          __preparedStmtOfDeleteSamplesOf.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEventsOf(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventsOf.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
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
          __preparedStmtOfDeleteEventsOf.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteExpensesOf(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpensesOf.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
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
          __preparedStmtOfDeleteExpensesOf.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteBreaksOf(final String tripId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBreaksOf.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, tripId);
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
          __preparedStmtOfDeleteBreaksOf.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteTrip(final String tripId, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> TripDao.DefaultImpls.deleteTrip(TripDao_Impl.this, tripId, __cont), $completion);
  }

  @Override
  public Object activeTrip(final Continuation<? super ActiveTripEntity> $completion) {
    final String _sql = "SELECT * FROM active_trip WHERE status NOT IN ('COMPLETED', 'EXPIRED') ORDER BY createdAtMs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ActiveTripEntity>() {
      @Override
      public ActiveTripEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ActiveTripEntity _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comPellevioAppDataLocalActiveTripEntity(_cursor);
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

  @Override
  public Flow<List<ActiveTripEntity>> allFlow() {
    final String _sql = "SELECT * FROM active_trip ORDER BY createdAtMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"active_trip"}, new Callable<List<ActiveTripEntity>>() {
      @Override
      public List<ActiveTripEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ActiveTripEntity> _result = new ArrayList<ActiveTripEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comPellevioAppDataLocalActiveTripEntity(_cursor));
          }
          return _result;
        } finally {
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

  // Reads the current row by column name, so the column order of the query does not matter.

  private ActiveTripEntity __entityCursorConverter_comPellevioAppDataLocalActiveTripEntity(final Cursor _cursor) {
    final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
    final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "secret");
    final int _cursorIndexOfAccessKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKey");
    final int _cursorIndexOfOriginName = CursorUtil.getColumnIndexOrThrow(_cursor, "originName");
    final int _cursorIndexOfOriginLat = CursorUtil.getColumnIndexOrThrow(_cursor, "originLat");
    final int _cursorIndexOfOriginLng = CursorUtil.getColumnIndexOrThrow(_cursor, "originLng");
    final int _cursorIndexOfDestName = CursorUtil.getColumnIndexOrThrow(_cursor, "destName");
    final int _cursorIndexOfDestLat = CursorUtil.getColumnIndexOrThrow(_cursor, "destLat");
    final int _cursorIndexOfDestLng = CursorUtil.getColumnIndexOrThrow(_cursor, "destLng");
    final int _cursorIndexOfEmergencyName = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyName");
    final int _cursorIndexOfEmergencyPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyPhone");
    final int _cursorIndexOfCreatedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMs");
    final int _cursorIndexOfPlannedDepartureMs = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedDepartureMs");
    final int _cursorIndexOfStartedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAtMs");
    final int _cursorIndexOfCompletedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAtMs");
    final int _cursorIndexOfExpiresAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtMs");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfCloudEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudEnabled");
    final int _cursorIndexOfMetaSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "metaSynced");
    final int _cursorIndexOfTotalRouteDistanceM = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRouteDistanceM");
    final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUid");
    final int _cursorIndexOfTransportMode = CursorUtil.getColumnIndexOrThrow(_cursor, "transportMode");
    final int _cursorIndexOfFuelType = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelType");
    final int _cursorIndexOfActiveLegIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "activeLegIndex");
    final int _cursorIndexOfArrivedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivedAtMs");
    final int _cursorIndexOfEndedByOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "endedByOwner");
    final int _cursorIndexOfWentDarkAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "wentDarkAtMs");
    final int _cursorIndexOfDarkReason = CursorUtil.getColumnIndexOrThrow(_cursor, "darkReason");
    final int _cursorIndexOfSimFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "simFingerprint");
    final int _cursorIndexOfSimChangedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "simChangedAtMs");
    final int _cursorIndexOfDeviceJson = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceJson");
    final String _tmpTripId;
    _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
    final String _tmpSecret;
    _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
    final String _tmpAccessKey;
    _tmpAccessKey = _cursor.getString(_cursorIndexOfAccessKey);
    final String _tmpOriginName;
    _tmpOriginName = _cursor.getString(_cursorIndexOfOriginName);
    final double _tmpOriginLat;
    _tmpOriginLat = _cursor.getDouble(_cursorIndexOfOriginLat);
    final double _tmpOriginLng;
    _tmpOriginLng = _cursor.getDouble(_cursorIndexOfOriginLng);
    final String _tmpDestName;
    _tmpDestName = _cursor.getString(_cursorIndexOfDestName);
    final double _tmpDestLat;
    _tmpDestLat = _cursor.getDouble(_cursorIndexOfDestLat);
    final double _tmpDestLng;
    _tmpDestLng = _cursor.getDouble(_cursorIndexOfDestLng);
    final String _tmpEmergencyName;
    if (_cursor.isNull(_cursorIndexOfEmergencyName)) {
      _tmpEmergencyName = null;
    } else {
      _tmpEmergencyName = _cursor.getString(_cursorIndexOfEmergencyName);
    }
    final String _tmpEmergencyPhone;
    if (_cursor.isNull(_cursorIndexOfEmergencyPhone)) {
      _tmpEmergencyPhone = null;
    } else {
      _tmpEmergencyPhone = _cursor.getString(_cursorIndexOfEmergencyPhone);
    }
    final long _tmpCreatedAtMs;
    _tmpCreatedAtMs = _cursor.getLong(_cursorIndexOfCreatedAtMs);
    final Long _tmpPlannedDepartureMs;
    if (_cursor.isNull(_cursorIndexOfPlannedDepartureMs)) {
      _tmpPlannedDepartureMs = null;
    } else {
      _tmpPlannedDepartureMs = _cursor.getLong(_cursorIndexOfPlannedDepartureMs);
    }
    final Long _tmpStartedAtMs;
    if (_cursor.isNull(_cursorIndexOfStartedAtMs)) {
      _tmpStartedAtMs = null;
    } else {
      _tmpStartedAtMs = _cursor.getLong(_cursorIndexOfStartedAtMs);
    }
    final Long _tmpCompletedAtMs;
    if (_cursor.isNull(_cursorIndexOfCompletedAtMs)) {
      _tmpCompletedAtMs = null;
    } else {
      _tmpCompletedAtMs = _cursor.getLong(_cursorIndexOfCompletedAtMs);
    }
    final Long _tmpExpiresAtMs;
    if (_cursor.isNull(_cursorIndexOfExpiresAtMs)) {
      _tmpExpiresAtMs = null;
    } else {
      _tmpExpiresAtMs = _cursor.getLong(_cursorIndexOfExpiresAtMs);
    }
    final String _tmpStatus;
    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
    final boolean _tmpCloudEnabled;
    final int _tmpCloudEnabledInt;
    _tmpCloudEnabledInt = _cursor.getInt(_cursorIndexOfCloudEnabled);
    _tmpCloudEnabled = _tmpCloudEnabledInt != 0;
    final boolean _tmpMetaSynced;
    final int _tmpMetaSyncedInt;
    _tmpMetaSyncedInt = _cursor.getInt(_cursorIndexOfMetaSynced);
    _tmpMetaSynced = _tmpMetaSyncedInt != 0;
    final double _tmpTotalRouteDistanceM;
    _tmpTotalRouteDistanceM = _cursor.getDouble(_cursorIndexOfTotalRouteDistanceM);
    final String _tmpOwnerUid;
    if (_cursor.isNull(_cursorIndexOfOwnerUid)) {
      _tmpOwnerUid = null;
    } else {
      _tmpOwnerUid = _cursor.getString(_cursorIndexOfOwnerUid);
    }
    final String _tmpTransportMode;
    _tmpTransportMode = _cursor.getString(_cursorIndexOfTransportMode);
    final String _tmpFuelType;
    if (_cursor.isNull(_cursorIndexOfFuelType)) {
      _tmpFuelType = null;
    } else {
      _tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
    }
    final int _tmpActiveLegIndex;
    _tmpActiveLegIndex = _cursor.getInt(_cursorIndexOfActiveLegIndex);
    final Long _tmpArrivedAtMs;
    if (_cursor.isNull(_cursorIndexOfArrivedAtMs)) {
      _tmpArrivedAtMs = null;
    } else {
      _tmpArrivedAtMs = _cursor.getLong(_cursorIndexOfArrivedAtMs);
    }
    final boolean _tmpEndedByOwner;
    final int _tmpEndedByOwnerInt;
    _tmpEndedByOwnerInt = _cursor.getInt(_cursorIndexOfEndedByOwner);
    _tmpEndedByOwner = _tmpEndedByOwnerInt != 0;
    final Long _tmpWentDarkAtMs;
    if (_cursor.isNull(_cursorIndexOfWentDarkAtMs)) {
      _tmpWentDarkAtMs = null;
    } else {
      _tmpWentDarkAtMs = _cursor.getLong(_cursorIndexOfWentDarkAtMs);
    }
    final String _tmpDarkReason;
    if (_cursor.isNull(_cursorIndexOfDarkReason)) {
      _tmpDarkReason = null;
    } else {
      _tmpDarkReason = _cursor.getString(_cursorIndexOfDarkReason);
    }
    final String _tmpSimFingerprint;
    if (_cursor.isNull(_cursorIndexOfSimFingerprint)) {
      _tmpSimFingerprint = null;
    } else {
      _tmpSimFingerprint = _cursor.getString(_cursorIndexOfSimFingerprint);
    }
    final Long _tmpSimChangedAtMs;
    if (_cursor.isNull(_cursorIndexOfSimChangedAtMs)) {
      _tmpSimChangedAtMs = null;
    } else {
      _tmpSimChangedAtMs = _cursor.getLong(_cursorIndexOfSimChangedAtMs);
    }
    final String _tmpDeviceJson;
    if (_cursor.isNull(_cursorIndexOfDeviceJson)) {
      _tmpDeviceJson = null;
    } else {
      _tmpDeviceJson = _cursor.getString(_cursorIndexOfDeviceJson);
    }
    return new ActiveTripEntity(_tmpTripId,_tmpSecret,_tmpAccessKey,_tmpOriginName,_tmpOriginLat,_tmpOriginLng,_tmpDestName,_tmpDestLat,_tmpDestLng,_tmpEmergencyName,_tmpEmergencyPhone,_tmpCreatedAtMs,_tmpPlannedDepartureMs,_tmpStartedAtMs,_tmpCompletedAtMs,_tmpExpiresAtMs,_tmpStatus,_tmpCloudEnabled,_tmpMetaSynced,_tmpTotalRouteDistanceM,_tmpOwnerUid,_tmpTransportMode,_tmpFuelType,_tmpActiveLegIndex,_tmpArrivedAtMs,_tmpEndedByOwner,_tmpWentDarkAtMs,_tmpDarkReason,_tmpSimFingerprint,_tmpSimChangedAtMs,_tmpDeviceJson);
  }

  @Override
  public Object eventsOf(final String tripId, final Continuation<? super List<EventEntity>> $completion) {
    final String _sql = "SELECT * FROM trip_events WHERE tripId = ? ORDER BY eventTimeMs ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tripId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfEventTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTimeMs");
          final int _cursorIndexOfPayloadJson = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadJson");
          final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new EventEntity(_cursor.getString(_cursorIndexOfEventId), _cursor.getString(_cursorIndexOfTripId),
                _cursor.getString(_cursorIndexOfType), _cursor.getLong(_cursorIndexOfEventTimeMs),
                _cursor.getString(_cursorIndexOfPayloadJson)));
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
  public Object insertEvent(final EventEntity event, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfEventEntity.insert(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
