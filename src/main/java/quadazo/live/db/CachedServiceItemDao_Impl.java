/*
 * Implements the CachedServiceItemDao interface over the Room table `cached_service_items`,
 * mapping the six fields of CachedServiceItem to the columns id, type, name_en, name_bn, iconUrl
 * and weight. Write methods run through prebuilt adapters or a shared statement, each inside a
 * transaction that commits only if setTransactionSuccessful runs before endTransaction. Read
 * methods bind their arguments, copy each cursor row into a new item, then close the cursor and
 * release the query in a finally block. The two insertion adapters bind values the same way and
 * differ only in what happens when an id already exists.
 */
package quadazo.live.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CachedServiceItemDao_Impl implements CachedServiceItemDao {
  private final RoomDatabase __db;
  /**
   * Backs insert(): its REPLACE clause overwrites any stored row that has the same id.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCachedServiceItem;
  /**
   * Backs insertAll(): its IGNORE clause leaves an existing row with the same id untouched.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCachedServiceItem_1;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCachedServiceItem;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByType;

  public CachedServiceItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedServiceItem = new EntityInsertionAdapter<CachedServiceItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cached_service_items`(`id`,`type`,`name_en`,`name_bn`,`iconUrl`,`weight`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedServiceItem value) {
        // Placeholders are numbered from 1 in column-list order, so id is 1, type is 2 and so on
        // up to weight at 6.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.type);
        // Null strings are bound explicitly as SQL NULL rather than passed to bindString, so
        // absent names or icon URLs are stored as NULL.
        if (value.name_en == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name_en);
        }
        if (value.name_bn == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name_bn);
        }
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        stmt.bindLong(6, value.weight);
      }
    };
    this.__insertionAdapterOfCachedServiceItem_1 = new EntityInsertionAdapter<CachedServiceItem>(__db) {
      @Override
      public String createQuery() {
        // IGNORE skips an item whose id already exists, so the stored row keeps its old values.
        return "INSERT OR IGNORE INTO `cached_service_items`(`id`,`type`,`name_en`,`name_bn`,`iconUrl`,`weight`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedServiceItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.type);
        if (value.name_en == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name_en);
        }
        if (value.name_bn == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name_bn);
        }
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        stmt.bindLong(6, value.weight);
      }
    };
    // Matches on the primary-key id alone; the item's other fields have no effect on which row is
    // deleted.
    this.__deletionAdapterOfCachedServiceItem = new EntityDeletionOrUpdateAdapter<CachedServiceItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cached_service_items` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedServiceItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    // A shared statement is compiled once and then reused, so every acquire() has to be matched by
    // a release().
    this.__preparedStmtOfDeleteAllByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cached_service_items WHERE type = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(CachedServiceItem... itemArray) {
    // The whole varargs array goes in one transaction: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row. An empty array
    // commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedServiceItem_1.insert(itemArray);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(CachedServiceItem item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedServiceItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CachedServiceItem item) {
    __db.beginTransaction();
    try {
      // Binds only the item's id, so an id that is not in the table deletes zero rows without
      // raising an error.
      __deletionAdapterOfCachedServiceItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllByType(int type) {
    // The statement is acquired before the transaction starts and released in the finally block
    // after endTransaction, so it is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, type);
      // For example, type 3 removes every row whose type is 3 and leaves rows of all other types
      // in place.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByType.release(_stmt);
    }
  }

  @Override
  public List<CachedServiceItem> getAll() {
    // There is no ORDER BY clause, so rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM cached_service_items";
    // The second argument is 0 because this query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column, so a
      // schema mismatch fails here before any rows are read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfNameEn = _cursor.getColumnIndexOrThrow("name_en");
      final int _cursorIndexOfNameBn = _cursor.getColumnIndexOrThrow("name_bn");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      // The list is sized from the row count, and an empty table yields an empty list, never null.
      final List<CachedServiceItem> _result = new ArrayList<CachedServiceItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CachedServiceItem _item;
        _item = new CachedServiceItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        // Cursor.getString returns null for a NULL column, so null names and icon URLs round-trip
        // unchanged.
        _item.name_en = _cursor.getString(_cursorIndexOfNameEn);
        _item.name_bn = _cursor.getString(_cursorIndexOfNameBn);
        _item.iconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.weight = _cursor.getInt(_cursorIndexOfWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CachedServiceItem> findByType(int type) {
    // Sorting by weight ascending returns items with weights 5, 1 and 3 in the order 1, 3, 5.
    final String _sql = "SELECT * FROM cached_service_items WHERE type = ? ORDER BY weight ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfNameEn = _cursor.getColumnIndexOrThrow("name_en");
      final int _cursorIndexOfNameBn = _cursor.getColumnIndexOrThrow("name_bn");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final List<CachedServiceItem> _result = new ArrayList<CachedServiceItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CachedServiceItem _item;
        _item = new CachedServiceItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.name_en = _cursor.getString(_cursorIndexOfNameEn);
        _item.name_bn = _cursor.getString(_cursorIndexOfNameBn);
        _item.iconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.weight = _cursor.getInt(_cursorIndexOfWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
