/*
 * Room entity for one cached service entry, keyed by a caller-supplied id, with an index on weight
 * then type for ordered lookups by type.
 */
package quadazo.live.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.support.annotation.NonNull;

@Entity(tableName = "cached_service_items", primaryKeys = {"id"}, indices = {@Index(value = {"weight", "type"})})
public class CachedServiceItem {

    public int id;
    public int type;
    public String name_en;
    public String name_bn;
    public String iconUrl;
    public int weight;

    public CachedServiceItem() {
    }

    public CachedServiceItem(int id, int type, String name_en, String name_bn, String iconUrl, int weight) {
        this.id = id;
        this.type = type;
        this.name_en = name_en;
        this.name_bn = name_bn;
        this.iconUrl = iconUrl;
        this.weight = weight;
    }

    // Returns only name_bn, so any display through toString shows that field.
    @NonNull
    @Override
    public String toString() {
        return name_bn;
    }
}
