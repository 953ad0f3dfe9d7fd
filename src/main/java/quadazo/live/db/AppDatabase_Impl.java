/*
 * Room database implementation that opens the SQLite file, creates or checks the schema for the
 * two cache tables and hands out one DAO instance per table. createOpenHelper wraps a
 * RoomOpenHelper delegate for schema version 9 in the configured open-helper factory; the delegate
 * creates tables for a new file, validates them after a migration and records the database on
 * open. The invalidation tracker watches both tables so observers learn of writes. DAO getters
 * build their implementation lazily once and share it across threads.
 */
package quadazo.live.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so a DAO assigned inside the synchronized block is seen fully built by threads that
   * read it without locking.
   */
  private volatile CachedSearchItemDao _cachedSearchItemDao;

  private volatile CachedServiceItemDao _cachedServiceItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version number and the hash string passed at the end let Room decide between creating,
    // migrating or rejecting the existing file; a schema change needs both updated together with
    // the create statements and the checks in validateMigration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new database file; column types and NOT NULL flags here must match
        // validateMigration exactly, or a later migration check throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cached_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `description` TEXT, `type` INTEGER NOT NULL, `time` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `placeId` TEXT, `source` TEXT)");
        _db.execSQL("CREATE  INDEX `index_cached_results_time_type` ON `cached_results` (`time`, `type`)");
        // Unique on placeId, so two rows with the same non-null placeId conflict and the DAO's
        // conflict strategy decides the outcome; SQLite lets any number of rows hold NULL in this
        // column.
        _db.execSQL("CREATE UNIQUE INDEX `index_cached_results_placeId` ON `cached_results` (`placeId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cached_service_items` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name_en` TEXT, `name_bn` TEXT, `iconUrl` TEXT, `weight` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE  INDEX `index_cached_service_items_weight_type` ON `cached_service_items` (`weight`, `type`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same hash string given to RoomOpenHelper, so a later open can compare the
        // file's schema identity with this code's.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f9b55f4606ef05dde1578df2cb919d62\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two cache tables; room_master_table stays, and createAllTables overwrites
        // its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `cached_results`");
        _db.execSQL("DROP TABLE IF EXISTS `cached_service_items`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before callbacks run, so both
        // work against the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the schema this code expects for each table and compares it with what
        // TableInfo.read finds in the file after a migration. In each Column the boolean is NOT
        // NULL and the last number is the column's position in the primary key, 1 for id and 0
        // otherwise.
        final HashMap<String, TableInfo.Column> _columnsCachedResults = new HashMap<String, TableInfo.Column>(9);
        _columnsCachedResults.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCachedResults.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCachedResults.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsCachedResults.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsCachedResults.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsCachedResults.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsCachedResults.put("lng", new TableInfo.Column("lng", "REAL", true, 0));
        _columnsCachedResults.put("placeId", new TableInfo.Column("placeId", "TEXT", false, 0));
        _columnsCachedResults.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedResults = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedResults = new HashSet<TableInfo.Index>(2);
        _indicesCachedResults.add(new TableInfo.Index("index_cached_results_time_type", false, Arrays.asList("time", "type")));
        _indicesCachedResults.add(new TableInfo.Index("index_cached_results_placeId", true, Arrays.asList("placeId")));
        final TableInfo _infoCachedResults = new TableInfo("cached_results", _columnsCachedResults, _foreignKeysCachedResults, _indicesCachedResults);
        final TableInfo _existingCachedResults = TableInfo.read(_db, "cached_results");
        // Any difference in columns, types, nullability, keys or indices throws, stopping the open
        // instead of letting the DAOs run against an unexpected table.
        if (! _infoCachedResults.equals(_existingCachedResults)) {
          throw new IllegalStateException("Migration didn't properly handle cached_results(quadazo.live.db.CachedSearchResultItem).\n"
                  + " Expected:\n" + _infoCachedResults + "\n"
                  + " Found:\n" + _existingCachedResults);
        }
        // Same check for the service table: a non-generated integer id key and one non-unique
        // index on weight then type.
        final HashMap<String, TableInfo.Column> _columnsCachedServiceItems = new HashMap<String, TableInfo.Column>(6);
        _columnsCachedServiceItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCachedServiceItems.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsCachedServiceItems.put("name_en", new TableInfo.Column("name_en", "TEXT", false, 0));
        _columnsCachedServiceItems.put("name_bn", new TableInfo.Column("name_bn", "TEXT", false, 0));
        _columnsCachedServiceItems.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0));
        _columnsCachedServiceItems.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedServiceItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedServiceItems = new HashSet<TableInfo.Index>(1);
        _indicesCachedServiceItems.add(new TableInfo.Index("index_cached_service_items_weight_type", false, Arrays.asList("weight", "type")));
        final TableInfo _infoCachedServiceItems = new TableInfo("cached_service_items", _columnsCachedServiceItems, _foreignKeysCachedServiceItems, _indicesCachedServiceItems);
        final TableInfo _existingCachedServiceItems = TableInfo.read(_db, "cached_service_items");
        if (! _infoCachedServiceItems.equals(_existingCachedServiceItems)) {
          throw new IllegalStateException("Migration didn't properly handle cached_service_items(quadazo.live.db.CachedServiceItem).\n"
                  + " Expected:\n" + _infoCachedServiceItems + "\n"
                  + " Found:\n" + _existingCachedServiceItems);
        }
      }
    }, "f9b55f4606ef05dde1578df2cb919d62");
    // Uses the file name from the configuration; the factory below builds the actual helper around
    // the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to the tables listed here notify observers; a new entity table has to be added
    // here as well.
    return new InvalidationTracker(this, "cached_results","cached_service_items");
  }

  @Override
  public CachedSearchItemDao cachedSearchItemDao() {
    // Double-checked creation: the unlocked read serves the common case, and the second null check
    // inside the lock stops two threads from each building a DAO.
    if (_cachedSearchItemDao != null) {
      return _cachedSearchItemDao;
    } else {
      synchronized(this) {
        if(_cachedSearchItemDao == null) {
          _cachedSearchItemDao = new CachedSearchItemDao_Impl(this);
        }
        return _cachedSearchItemDao;
      }
    }
  }

  @Override
  public CachedServiceItemDao cachedServiceItemDao() {
    // Same lazy, locked creation as the search DAO, holding its own separate instance.
    if (_cachedServiceItemDao != null) {
      return _cachedServiceItemDao;
    } else {
      synchronized(this) {
        if(_cachedServiceItemDao == null) {
          _cachedServiceItemDao = new CachedServiceItemDao_Impl(this);
        }
        return _cachedServiceItemDao;
      }
    }
  }
}
