/*
 * Room database holding two cache tables. One shared instance is created lazily under a class-wide
 * lock, and every caller gets that instance and its two DAOs.
 */
package quadazo.live.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * Room compares this version with the one stored on the device. Changing either entity's schema
 * needs a higher number, and the builder below sets no migration.
 */
@Database(entities = {CachedSearchResultItem.class, CachedServiceItem.class}, version = 9)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase sInstance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so the long-lived instance does not keep an Activity
            // alive.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "quadazo-db").build();
        }
        return sInstance;
    }

    public abstract CachedSearchItemDao cachedSearchItemDao();

    public abstract CachedServiceItemDao cachedServiceItemDao();

    /** Room 1.1 asks every database for this; the shipped AppDatabase_Impl predates it. */
    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both deletes run in one transaction. If either throws, endTransaction runs without the
        // success mark and neither table is emptied.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM `cached_results`");
            db.execSQL("DELETE FROM `cached_service_items`");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
