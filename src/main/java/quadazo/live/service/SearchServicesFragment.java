/*
 * Shows one tab of categories, chosen by the "api" argument. On view creation it starts two loads
 * that run at the same time. The type's cached rows are read off the main thread and posted back,
 * while a Volley request fetches the server's list. mLoadedFromServer lets the server result win,
 * so cached rows that arrive later are dropped. A parsed server list is shown, then written over
 * that type's cached rows in one transaction. A row click forwards the api name and the item to
 * the host's listener.
 */
package quadazo.live.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.db.AppDatabase;
import quadazo.live.db.CachedServiceItem;
import quadazo.live.db.CachedServiceItemDao;
import quadazo.live.search.ScrollStateAwareObject;
import quadazo.live.search.SearchPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One search tab of service ("service_type", type 1) or supply ("supply_type", type 2)
 * categories. The categories kept in the database show at once; the server's list replaces them and
 * is kept for the next time. A click hands the category to the host.
 */
public class SearchServicesFragment extends Fragment implements ScrollStateAwareObject {
    private static final String TAG = "SearchServicesFragment";
    /**
     * mType is appended to this as the query value.
     */
    private static final String SERVICE_TYPE_URL = "https://app.example/service/api/service_type/?type=";

    private String mApi;
    private int mType;
    /**
     * Set only on the main thread, after a successful parse. The cache post reads it so that an
     * older cached list never replaces the server's list.
     */
    private boolean mLoadedFromServer;

    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    private CategoryAdapter mAdapter;
    private SearchPagerAdapter.SearchPagerFragmentEventListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, as for SearchHomeFragment.
        mListener = (SearchPagerAdapter.SearchPagerFragmentEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_services_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must be set. Without them this throws NullPointerException.
        mApi = getArguments().getString("api");
        // Any value other than "supply_type", null included, selects type 1.
        mType = "supply_type".equals(mApi) ? 2 : 1;

        mEmptyText = view.findViewById(R.id.search_services_empty);
        mRecyclerView = view.findViewById(R.id.search_services_list);
        // The language is read once here, so a locale change shows only after the view is
        // recreated.
        mAdapter = new CategoryAdapter(getContext(), LocaleHelper.getLanguage(getContext()),
                item -> mListener.onSearchPagerFragmentEvent(mApi, item, null, null));
        mRecyclerView.setAdapter(mAdapter);

        // The application context outlives the fragment, so the background query and the request
        // can keep using it after the fragment detaches.
        loadCached(getContext().getApplicationContext());
        loadFromServer(getContext().getApplicationContext());
    }

    private void loadCached(Context appContext) {
        // Bound to the main looper so the background result can be posted back to the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.execute(() -> {
            // Runs on AsyncTask's shared serial executor, away from the main thread.
            List<CachedServiceItem> cached = AppDatabase.getInstance(appContext).cachedServiceItemDao().findByType(mType);
            mainHandler.post(() -> {
                // Skipped if the server list has already been shown, or if the fragment detached
                // while the query ran.
                if (!mLoadedFromServer && isAdded()) {
                    showItems(cached);
                }
            });
        });
    }

    private void loadFromServer(Context appContext) {
        JsonArrayRequest request = new JsonArrayRequest(SERVICE_TYPE_URL + mType, response -> {
            List<CachedServiceItem> items;
            try {
                // One malformed item fails the whole response, so nothing partial is shown or
                // cached.
                items = parse(response);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                // Whatever the cache put on screen stays. Only an empty list reveals the empty
                // text.
                showEmptyIfNothingShown();
                return;
            }
            // Set before showing the items, so an empty server list shows the empty text and a
            // late cache post is ignored.
            mLoadedFromServer = true;
            if (isAdded()) {
                showItems(items);
            }
            // The cache is replaced even when the fragment is detached, since only the application
            // context is used.
            AsyncTask.execute(() -> {
                AppDatabase db = AppDatabase.getInstance(appContext);
                CachedServiceItemDao dao = db.cachedServiceItemDao();
                // Delete and insert run in one transaction, so another read of this type sees
                // either the old rows or the new ones, never none or a mix.
                db.runInTransaction(() -> {
                    dao.deleteAllByType(mType);
                    dao.insertAll(items.toArray(new CachedServiceItem[0]));
                });
            });
        }, error -> {
            Log.e(TAG, error.toString());
            // A network failure is handled like a parse failure: cached rows stay on screen.
            showEmptyIfNothingShown();
        });
        Utils.getRequestQueue(appContext).add(request);
    }

    private List<CachedServiceItem> parse(JSONArray response) throws JSONException {
        List<CachedServiceItem> items = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.getJSONObject(i);
            // A missing id or name throws. The icon defaults to null, and the weight defaults to
            // the item's index; for example, unweighted items at index 0 and 1 get weights 0 and
            // 1.
            items.add(new CachedServiceItem(object.getInt("id"), mType,
                    object.getString("name_en"), object.getString("name_bn"),
                    object.optString("icon", null), object.optInt("weight", i)));
        }
        // Sorted ascending by weight. Collections.sort is stable, so weights 5, 1, 5 give the
        // order 1, 5, 5 with the two fives in server order.
        Collections.sort(items, (a, b) -> Integer.compare(a.weight, b.weight));
        return items;
    }

    private void showItems(List<CachedServiceItem> items) {
        mAdapter.setItems(items);
        // The empty text shows only for an empty server list. An empty cache alone keeps it hidden
        // while the request is pending.
        mEmptyText.setVisibility(items.isEmpty() && mLoadedFromServer ? View.VISIBLE : View.GONE);
    }

    private void showEmptyIfNothingShown() {
        // The empty text shows only when no rows are displayed, so a cached list stays visible
        // after a failed refresh.
        if (isAdded() && mAdapter.getItemCount() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isNotScrolled() {
        // -1 tests upward, so this is true when the list sits at its top.
        return !mRecyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean isFullyScrolled() {
        // 1 tests downward, so this is true when nothing more lies below.
        return !mRecyclerView.canScrollVertically(1);
    }

    private interface OnCategoryClickListener {
        void onClick(CachedServiceItem item);
    }

    /**
     * Keeps the list it is given, not a copy. setItems redraws every row.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final Context mContext;
        private final String mLang;
        private final OnCategoryClickListener mClickListener;
        private List<CachedServiceItem> mItems = new ArrayList<>();

        CategoryAdapter(Context context, String lang, OnCategoryClickListener clickListener) {
            mContext = context;
            mLang = lang;
            mClickListener = clickListener;
        }

        void setItems(List<CachedServiceItem> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_home_nearby_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CachedServiceItem item = mItems.get(position);
            // Any language other than "en" shows the name_bn text.
            holder.textView.setText("en".equals(mLang) ? item.name_en : item.name_bn);
            // With only a placeholder set, Glide shows it while loading and also when iconUrl is
            // null.
            Glide.with(mContext).load(item.iconUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.image_placeholder))
                    .into(holder.imageView);
            // The click listener is set again on every bind, so a recycled row reports its current
            // item.
            holder.itemView.setOnClickListener(v -> mClickListener.onClick(item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
