/*
 * Declares the Room queries and writes for cached service entries; Room generates the
 * implementation from these annotations.
 */
package quadazo.live.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface CachedServiceItemDao {
    /**
     * IGNORE: items whose id already exists are skipped silently while the rest are inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(CachedServiceItem... items);

    /**
     * REPLACE: an existing row with the same id is overwritten by this item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CachedServiceItem item);

    @Query("SELECT * FROM cached_service_items")
    List<CachedServiceItem> getAll();

    /**
     * Ascending weight, so lower weights come first; no limit is applied.
     */
    @Query("SELECT * FROM cached_service_items WHERE type = :requiredType ORDER BY weight")
    List<CachedServiceItem> findByType(int requiredType);


    /**
     * Removes every row of that type; when none match, nothing happens.
     */
    @Query("DELETE FROM cached_service_items WHERE type = :requiredType")
    void deleteAllByType(int requiredType);


    @Delete
    void delete(CachedServiceItem item);

}
