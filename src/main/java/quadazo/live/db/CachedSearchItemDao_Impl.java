/*
 * Room implementation of the search-result DAO that turns each call into SQLite statements on the
 * shared database. Three statement adapters, built once in the constructor, bind an entity's
 * fields to insert-or-abort, insert-or-replace and delete-by-id statements; each write method
 * wraps its adapter in a transaction. The two read methods run a query, map each cursor row into a
 * new entity and close the cursor and release the statement in a finally block.
 */
package quadazo.live.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CachedSearchItemDao_Impl implements CachedSearchItemDao {
  private final RoomDatabase __db;

  /**
   * Used by insertAll; a uniqueness clash makes SQLite abort the statement and throw.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCachedSearchResultItem;

  /**
   * Used by insert; binds exactly like the abort adapter and differs only in the conflict clause.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCachedSearchResultItem_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCachedSearchResultItem;

  public CachedSearchItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedSearchResultItem = new EntityInsertionAdapter<CachedSearchResultItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new key: an unsaved item
        // with id 0 gets the next generated id, while an item with id 7 is written as row 7.
        return "INSERT OR ABORT INTO `cached_results`(`id`,`name`,`description`,`type`,`time`,`lat`,`lng`,`placeId`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedSearchResultItem value) {
        // Parameter positions follow the column list in createQuery: 1 id, 2 name, 3 description,
        // on through 9 source.
        stmt.bindLong(1, value.id);
        // Nullable string fields are bound as SQL NULL instead of being passed to bindString.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.time);
        // Float coordinates widen to double for the REAL columns and are read back with getFloat.
        stmt.bindDouble(6, value.lat);
        stmt.bindDouble(7, value.lng);
        if (value.placeId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.placeId);
        }
        if (value.source == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.source);
        }
      }
    };
    this.__insertionAdapterOfCachedSearchResultItem_1 = new EntityInsertionAdapter<CachedSearchResultItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cached_results`(`id`,`name`,`description`,`type`,`time`,`lat`,`lng`,`placeId`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedSearchResultItem value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.time);
        stmt.bindDouble(6, value.lat);
        stmt.bindDouble(7, value.lng);
        if (value.placeId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.placeId);
        }
        if (value.source == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.source);
        }
      }
    };
    this.__deletionAdapterOfCachedSearchResultItem = new EntityDeletionOrUpdateAdapter<CachedSearchResultItem>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so other field values do not matter; an item whose id is still 0
        // matches no row written by these adapters, since they never store 0.
        return "DELETE FROM `cached_results` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedSearchResultItem value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insertAll(CachedSearchResultItem... items) {
    // setTransactionSuccessful is reached only if the write returns; an exception skips it, and
    // endTransaction then rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedSearchResultItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(CachedSearchResultItem item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedSearchResultItem_1.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CachedSearchResultItem item) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCachedSearchResultItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CachedSearchResultItem> getAll() {
    final String _sql = "SELECT * FROM cached_results";
    // Pooled query object with no arguments; it must be released after the cursor closes, which
    // the finally block does even when mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name so the loop does not depend on the order of
      // SELECT *; a missing column throws here.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("placeId");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<CachedSearchResultItem> _result = new ArrayList<CachedSearchResultItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedSearchResultItem _item;
        _item = new CachedSearchResultItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.lat = _cursor.getFloat(_cursorIndexOfLat);
        _item.lng = _cursor.getFloat(_cursorIndexOfLng);
        _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
        _item.source = _cursor.getString(_cursorIndexOfSource);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CachedSearchResultItem> findByType(int requiredType, int limit) {
    // Both arguments are bound as integers; findByType(NAVIGATION_DEST, 5) returns up to five
    // type-2 rows, latest time first, and a limit of 0 returns none.
    final String _sql = "SELECT * FROM cached_results WHERE type = ? ORDER BY time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, requiredType);
    _statement.bindLong(2, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("placeId");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final List<CachedSearchResultItem> _result = new ArrayList<CachedSearchResultItem>(_cursor.getCount());
      // Each row becomes a fresh entity, so the returned list shares no instances between rows.
      while(_cursor.moveToNext()) {
        final CachedSearchResultItem _item;
        _item = new CachedSearchResultItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.lat = _cursor.getFloat(_cursorIndexOfLat);
        _item.lng = _cursor.getFloat(_cursorIndexOfLng);
        _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
        _item.source = _cursor.getString(_cursorIndexOfSource);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
