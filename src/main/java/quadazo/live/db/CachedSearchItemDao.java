/*
 * Declares the Room queries and writes for cached search results; Room builds the implementation
 * from these annotations.
 */
package quadazo.live.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface CachedSearchItemDao {
    /**
     * ABORT: a row clashing on id or placeId throws, and since the whole call runs in one
     * transaction, none of the batch is kept.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(CachedSearchResultItem... items);

    /**
     * REPLACE: an existing row with the same id or placeId is removed and this item takes its
     * place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CachedSearchResultItem item);

    @Delete
    void delete(CachedSearchResultItem item);

    @Query("SELECT * FROM cached_results")
    List<CachedSearchResultItem> getAll();

    /**
     * Newest first by time, at most limit rows of one type.
     */
    @Query("SELECT * FROM cached_results WHERE type = :requiredType ORDER BY time DESC LIMIT :limit")
    List<CachedSearchResultItem> findByType(int requiredType, int limit);
}
