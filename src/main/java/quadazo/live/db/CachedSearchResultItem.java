/*
 * Room entity for one cached place result, stored in cached_results with a unique placeId and an
 * index on time then type. The field constructor fills every column but id, leaving it 0 so the
 * insert statements let SQLite generate the key.
 */
package quadazo.live.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "cached_results", indices = {@Index(value = "placeId", unique = true), @Index(value = {"time", "type"})})
public class CachedSearchResultItem  {
    // Values for the type column; the DAO's findByType filters on one of them.
    public static final int SEARCH_POI = 0;
    public static final int NAVIGATION_SOURCE = 1;
    public static final int NAVIGATION_DEST = 2;
    public static final int INTERCITY_TRAIN_SOURCE = 3;
    public static final int INTERCITY_TRAIN_DEST = 4;
    public static final int INTERCITY_BUS_SOURCE = 5;
    public static final int INTERCITY_BUS_DEST = 6;


    // 0 marks an unsaved row: the insert statements turn it into NULL and SQLite assigns the key.
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String name;
    public String description;
    public int type;
    // Sort key for findByType, which returns the largest values first.
    public long time;
    public float lat, lng;
    // Unique across rows, so inserting the same place again either aborts or replaces, depending
    // on the DAO method used.
    public String placeId;
    public String source;

    public CachedSearchResultItem() {
    }

    public CachedSearchResultItem(String placeId, String name, String description, int type, String source, long time, float lat, float lng) {
        this.placeId = placeId;
        this.name = name;
        this.description = description;
        this.type = type;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
        this.source = source;
    }
}
