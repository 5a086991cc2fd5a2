/*
 * The Room implementation of AppDatabase, written by hand in the form Room generates; Room's
 * builders find it by the name AppDatabase_Impl. It creates the schema of version 1 (one table per
 * entity, columns in field order, NOT NULL for non-null fields), tells the invalidation tracker
 * every table, and hands out one DAO implementation of each kind.
 */
package com.pellevio.app.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO is built on first use and then reused; volatile lets the unlocked first check in the
  // getters see an instance published by another thread.
  private volatile TripDao _tripDao;

  private volatile SavedPlaceDao _savedPlaceDao;

  private volatile BreakDao _breakDao;

  private volatile ViewerDao _viewerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 1 given to Delegate is the schema version: RoomOpenHelper calls createAllTables for a
    // new file, runs migrations when a stored version differs, and on opening compares the hash
    // stored in room_master_table with the hashes passed below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Every table is created with IF NOT EXISTS, so running this against a file that already
        // holds some of them does not fail; active_trip is keyed by tripId alone, one row per
        // trip.
        db.execSQL("CREATE TABLE IF NOT EXISTS `active_trip` (`tripId` TEXT NOT NULL, `secret` TEXT NOT NULL, `accessKey` TEXT NOT NULL, `originName` TEXT NOT NULL, `originLat` REAL NOT NULL, `originLng` REAL NOT NULL, `destName` TEXT NOT NULL, `destLat` REAL NOT NULL, `destLng` REAL NOT NULL, `emergencyName` TEXT, `emergencyPhone` TEXT, `createdAtMs` INTEGER NOT NULL, `plannedDepartureMs` INTEGER, `startedAtMs` INTEGER, `completedAtMs` INTEGER, `expiresAtMs` INTEGER, `status` TEXT NOT NULL, `cloudEnabled` INTEGER NOT NULL, `metaSynced` INTEGER NOT NULL, `totalRouteDistanceM` REAL NOT NULL, `ownerUid` TEXT, `transportMode` TEXT NOT NULL, `fuelType` TEXT, `activeLegIndex` INTEGER NOT NULL, `arrivedAtMs` INTEGER, `endedByOwner` INTEGER NOT NULL, `wentDarkAtMs` INTEGER, `darkReason` TEXT, `simFingerprint` TEXT, `simChangedAtMs` INTEGER, `deviceJson` TEXT, PRIMARY KEY(`tripId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `trip_state` (`tripId` TEXT NOT NULL, `lat` REAL, `lng` REAL, `bearing` REAL, `speedKmh` REAL, `connectivity` TEXT NOT NULL, `journey` TEXT NOT NULL, `sosActive` INTEGER NOT NULL, PRIMARY KEY(`tripId`))");
        // Legs are keyed by trip and leg index together, so a trip has at most one leg at each
        // index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trip_legs` (`tripId` TEXT NOT NULL, `legIndex` INTEGER NOT NULL, `mode` TEXT NOT NULL, `fromName` TEXT NOT NULL, `fromLat` REAL NOT NULL, `fromLng` REAL NOT NULL, `toName` TEXT NOT NULL, `toLat` REAL NOT NULL, `toLng` REAL NOT NULL, `startedAtMs` INTEGER, `completedAtMs` INTEGER, `detailsJson` TEXT, PRIMARY KEY(`tripId`, `legIndex`))");
        // SQLite assigns sample ids through AUTOINCREMENT, so they keep rising and are not reused
        // after rows are deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `location_samples` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripId` TEXT NOT NULL, `tMs` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `accuracyM` REAL NOT NULL, `speedMps` REAL, `bearing` REAL, `source` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `trip_events` (`eventId` TEXT NOT NULL, `tripId` TEXT NOT NULL, `type` TEXT NOT NULL, `eventTimeMs` INTEGER NOT NULL, `payloadJson` TEXT NOT NULL, PRIMARY KEY(`eventId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `tripId` TEXT NOT NULL, `tMs` INTEGER NOT NULL, `amount` REAL NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `trip_breaks` (`id` TEXT NOT NULL, `tripId` TEXT NOT NULL, `startedAtMs` INTEGER NOT NULL, `endedAtMs` INTEGER, PRIMARY KEY(`id`))");
        // Saved places are keyed by name, so two places cannot share one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_places` (`name` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timeMs` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `vehicles` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `name` TEXT NOT NULL, `registration` TEXT NOT NULL, `fastagMode` TEXT NOT NULL, `passCrossingsLeft` INTEGER, `amountLeft` REAL, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `viewer_trips` (`accessKey` TEXT NOT NULL, `tripId` TEXT NOT NULL, `label` TEXT NOT NULL, `joinedAtMs` INTEGER NOT NULL, `lastOpenedAtMs` INTEGER NOT NULL, `expired` INTEGER NOT NULL, `endedAtMs` INTEGER, `lastSeenAtMs` INTEGER, `unreachableSinceMs` INTEGER, PRIMARY KEY(`accessKey`))");
        // The hash written here is the same string passed twice to RoomOpenHelper below; the
        // stored one must match them for an existing file to open.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7b0c65cce56f8bd27f995d9b19aefeee')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Room calls this for a destructive migration; the tables are dropped first and only then
        // are the registered callbacks told, so they see the emptied database.
        db.execSQL("DROP TABLE IF EXISTS `active_trip`");
        db.execSQL("DROP TABLE IF EXISTS `trip_state`");
        db.execSQL("DROP TABLE IF EXISTS `trip_legs`");
        db.execSQL("DROP TABLE IF EXISTS `location_samples`");
        db.execSQL("DROP TABLE IF EXISTS `trip_events`");
        db.execSQL("DROP TABLE IF EXISTS `expenses`");
        db.execSQL("DROP TABLE IF EXISTS `trip_breaks`");
        db.execSQL("DROP TABLE IF EXISTS `saved_places`");
        db.execSQL("DROP TABLE IF EXISTS `vehicles`");
        db.execSQL("DROP TABLE IF EXISTS `viewer_trips`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set and the invalidation tracker started before the app's callbacks run, so
        // queries made from their onOpen already go through a tracked database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // This removes the sync triggers Room keeps for FTS tables before migrating; the schema
        // above creates no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }
    }, "7b0c65cce56f8bd27f995d9b19aefeee", "7b0c65cce56f8bd27f995d9b19aefeee");
    // The helper opens the file under config.name with the callback above, and the factory from
    // the configuration builds the actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps are empty; the names listed
    // must be exactly the tables created above for observers to be told of writes to them.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "active_trip", "trip_state", "trip_legs", "location_samples", "trip_events", "expenses", "trip_breaks", "saved_places", "vehicles", "viewer_trips");
  }

  @Override
  public void clearAllTables() {
    // Clearing refuses the main thread; the ten DELETEs share one transaction, so either every
    // table is emptied or none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `active_trip`");
      _db.execSQL("DELETE FROM `trip_state`");
      _db.execSQL("DELETE FROM `trip_legs`");
      _db.execSQL("DELETE FROM `location_samples`");
      _db.execSQL("DELETE FROM `trip_events`");
      _db.execSQL("DELETE FROM `expenses`");
      _db.execSQL("DELETE FROM `trip_breaks`");
      _db.execSQL("DELETE FROM `saved_places`");
      _db.execSQL("DELETE FROM `vehicles`");
      _db.execSQL("DELETE FROM `viewer_trips`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file,
      // and VACUUM, which SQLite refuses inside a transaction, runs only when no outer transaction
      // is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO implementation reports the type converters it needs; Room uses this map to check
    // those converters were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TripDao.class, TripDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SavedPlaceDao.class, SavedPlaceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BreakDao.class, BreakDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ViewerDao.class, ViewerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Version 1 has no auto-migrations, so the spec set here and the migration list below are both
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TripDao tripDao() {
    // The common path returns without locking; the second check inside synchronized stops two
    // threads racing on the first call from each building its own DAO.
    if (_tripDao != null) {
      return _tripDao;
    } else {
      synchronized(this) {
        if(_tripDao == null) {
          _tripDao = new TripDao_Impl(this);
        }
        return _tripDao;
      }
    }
  }

  @Override
  public SavedPlaceDao savedPlaceDao() {
    // Same lazy pattern as tripDao; all four getters lock on the database object itself.
    if (_savedPlaceDao != null) {
      return _savedPlaceDao;
    } else {
      synchronized(this) {
        if(_savedPlaceDao == null) {
          _savedPlaceDao = new SavedPlaceDao_Impl(this);
        }
        return _savedPlaceDao;
      }
    }
  }

  @Override
  public BreakDao breakDao() {
    if (_breakDao != null) {
      return _breakDao;
    } else {
      synchronized(this) {
        if(_breakDao == null) {
          _breakDao = new BreakDao_Impl(this);
        }
        return _breakDao;
      }
    }
  }

  @Override
  public ViewerDao viewerDao() {
    if (_viewerDao != null) {
      return _viewerDao;
    } else {
      synchronized(this) {
        if(_viewerDao == null) {
          _viewerDao = new ViewerDao_Impl(this);
        }
        return _viewerDao;
      }
    }
  }
}
