/*
 * Tests the app's local database through AppDatabase's DAOs: recent searches and cached service
 * items. Each test runs its database work on a single worker thread and waits on the Future. get()
 * rethrows a failed assertion wrapped in an ExecutionException, so the test still fails.
 */
package quadazo.live.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class RecentSearchesTest {

    @Test
    public void recentSearchesComeBackNewestFirstOnePerPlace() throws Exception {
        // the app reads and writes recent searches off the main thread (AsyncTask.execute)
        Executors.newSingleThreadExecutor().submit(this::writeAndReadBack).get();
    }

    /**
     * Returns Void only so that this::writeAndReadBack fits submit as a Callable.
     */
    private Void writeAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        CachedSearchItemDao dao = AppDatabase.getInstance(context).cachedSearchItemDao();

        dao.insert(new CachedSearchResultItem("p1", "Dhanmondi Lake", "Dhaka", CachedSearchResultItem.SEARCH_POI, "poi", 100, 23.74f, 90.37f));
        dao.insert(new CachedSearchResultItem("p2", "Gulshan 1", "Dhaka", CachedSearchResultItem.SEARCH_POI, "poi", 200, 23.78f, 90.41f));
        // p3 is stored as NAVIGATION_SOURCE, so findByType(SEARCH_POI) leaves it out and returns
        // two rows, not three.
        dao.insert(new CachedSearchResultItem("p3", "Airport", "Dhaka", CachedSearchResultItem.NAVIGATION_SOURCE, "poi", 300, 23.85f, 90.40f));
        // searched again: the same place replaces its row with the newer time
        dao.insert(new CachedSearchResultItem("p1", "Dhanmondi Lake", "Dhaka", CachedSearchResultItem.SEARCH_POI, "poi", 400, 23.74f, 90.37f));

        List<CachedSearchResultItem> recent = dao.findByType(CachedSearchResultItem.SEARCH_POI, 10);
        assertEquals(2, recent.size());
        // p1 comes first because its new time, 400, is above p2's 200. Order is newest first, not
        // insertion order.
        assertEquals("p1", recent.get(0).placeId);
        assertEquals(400, recent.get(0).time);
        assertEquals("p2", recent.get(1).placeId);
        assertEquals(1, dao.findByType(CachedSearchResultItem.SEARCH_POI, 1).size());
        return null;
    }

    @Test
    public void insertAllKeepsAStoredServiceItemWhoseIdComesAgain() throws Exception {
        Executors.newSingleThreadExecutor().submit(() -> {
            CachedServiceItemDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).cachedServiceItemDao();
            // Starts type 1 from empty so the count below depends only on the rows inserted here.
            dao.deleteAllByType(1);
            dao.insert(new CachedServiceItem(7001, 1, "Electrician", "ইলেকট্রিশিয়ান", null, 0));
            // 7001 is already stored, so insertAll keeps "Electrician" and drops "Plumber". Only
            // 7002 is added, which gives 2 rows.
            dao.insertAll(new CachedServiceItem(7001, 1, "Plumber", "প্লাম্বার", null, 1),
                    new CachedServiceItem(7002, 1, "Tutor", "গৃহশিক্ষক", null, 2));
            List<CachedServiceItem> items = dao.findByType(1);
            assertEquals(2, items.size());
            assertEquals("Electrician", items.get(0).name_en);
            assertEquals("Tutor", items.get(1).name_en);
            return null;
        }).get();
    }
}
