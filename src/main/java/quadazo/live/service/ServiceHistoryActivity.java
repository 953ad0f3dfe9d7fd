/*
 * Shows the signed-in user's past service usage, loaded from the API ten rows at a time. onCreate
 * shows a spinner, wires the RecyclerView to an empty adapter and loads page 0. A scroll listener
 * then asks for the next page whenever the list cannot scroll further down. Each page is parsed
 * inside parseNetworkResponse on Volley's worker thread, which posts the new rows to the adapter
 * on the UI thread. The first time rows arrive, it also swaps the spinner for the list card.
 * Tapping a row opens ServiceDetailsActivity for that service.
 */
package quadazo.live.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHistoryActivity extends AppCompatActivity {

    ProgressBar progressBar;
    RecyclerView recyclerView;

    /**
     * Read once at creation; it decides whether dates are shown with Bengali digits.
     */
    private String currentLang;

    private RequestQueue requestQueue;
    private ServiceHistoryListAdapter serviceHistoryListAdapter;
    /**
     * Stays true until the first page has been added, so the spinner-to-card swap happens only
     * once.
     */
    boolean firstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);

        currentLang = LocaleHelper.getLanguage(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            ServiceHistoryActivity.this.finish();
        });

        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.services_list_view);

        // The card stays hidden and the spinner visible until the first page is parsed.
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.card_view).setVisibility(View.GONE);

        serviceHistoryListAdapter = new ServiceHistoryListAdapter(this, new ArrayList<>());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(serviceHistoryListAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A count that is a multiple of 10 is taken to mean the last page was full. With
                // 20 rows the next page index is 2 (offset 20). With 17 rows nothing is requested.
                // With 0 rows, 0 % 10 is 0, so page 0 is requested again.
                if (!recyclerView.canScrollVertically(1) && serviceHistoryListAdapter.getItemCount() % 10 == 0) {
                    loadMoreServiceHistory(serviceHistoryListAdapter.getItemCount() / 10);
                }
            }
        });

        requestQueue = Utils.getRequestQueue(this);

        loadMoreServiceHistory(0);
    }

    /**
     * pageIndex maps to offset 10 * pageIndex with limit 10, e.g. pageIndex 3 asks for rows 30 to
     * 39.
     */
    private void loadMoreServiceHistory(int pageIndex) {
        String url = "https://api.provider.example/service/api/service_usage/?limit="+10+"&offset="+(10 *
                pageIndex);

        // The success listener does nothing, because parseNetworkResponse already hands the rows
        // to the adapter. The error listener only logs.
        StringRequest jsonApiRequest = new StringRequest(Request.Method.GET, url,
                response -> {

                }, error -> {

                    Log.e("LL","Failed at server");
                }){

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsonString = new String(response.data, Charset.forName("UTF-8"));

                List<ServiceHistoryItem> newList = new ArrayList<>();
                try {

                    // The response must be an object holding a "results" array.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray arr = jsonObject.getJSONArray("results");

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);

                        ServiceHistoryItem listItem = new ServiceHistoryItem();

                        // optString and optInt give "" and 0 for missing keys. date_created uses
                        // getString, so a missing date throws and drops the whole page.
                        listItem.title = obj.optString("service_name");
                        listItem.address = obj.optString("service_address");
                        listItem.serviceId = obj.optInt("service");

                        String dateCreatedString = obj.getString("date_created");

                        // The timestamp is parsed as GMT. The deprecated Date getters below read
                        // it in the device's default zone, so a time shortly before midnight GMT
                        // can show the next day in a zone ahead of GMT.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        df.setTimeZone(TimeZone.getTimeZone("GMT"));

                        try {
                            Date dateCreated = df.parse(dateCreatedString);
                            if (currentLang.equals("bn")) {
                                // getMonth is zero-based, hence +1, and getYear counts from 1900,
                                // hence +1900. Each part is converted separately and joined as
                                // day/month/year.
                                listItem.time = Utils.engToBanglaNumbers(dateCreated.getDate(), 0) + "/" + Utils.engToBanglaNumbers(dateCreated.getMonth() + 1, 0) + "/" + Utils.engToBanglaNumbers(dateCreated.getYear() + 1900, 0);
                            } else {
                                listItem.time = String.format("%d/%d/%d", dateCreated.getDate(), dateCreated.getMonth() + 1, dateCreated.getYear() + 1900);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // An unparsable date still keeps the row, with an empty time.
                            listItem.time = "";
                        }

                        newList.add(listItem);


                    }


                    // Parsing runs off the main thread, so adapter changes must be posted to the
                    // UI thread. The post is queued before the response is returned.
                    runOnUiThread(() -> {
                        ServiceHistoryActivity.this.serviceHistoryListAdapter.addAll(newList);
                        if(firstTime) {
                            firstTime = false;
                            progressBar.setVisibility(View.GONE);
                            findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                        }
                    });

                    // The raw string is returned only to complete the request; the success
                    // listener ignores it.
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On a JSON failure no rows are added and the progress state is unchanged; the
                // request fails, so the error listener reports it.
                return Response.error(new ParseError(response));
            }


            @Override
            public Map<String, String> getHeaders() {
                AuthManager authManager = AuthManager.getInstance(ServiceHistoryActivity.this);
                // Every page request carries the current user's access token as a JWT
                // Authorization header.
                String token = authManager.getUser().getAccessToken();
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "JWT " + token);

                return params;
            }
        };

        // Zero retries, so a failed page is not re-sent automatically. Another bottom scroll asks
        // again while the count is still a multiple of 10.
        jsonApiRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonApiRequest);

    }

    /**
     * Holds the three text views that onBindViewHolder fills: title, address and time.
     */
    private static class ServiceHistoryItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView purpose;
        private TextView address;
        private TextView status;
        private TextView time;
        private TextView imageCount;

        public ServiceHistoryItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.address = itemView.findViewById(R.id.address);
            this.time = itemView.findViewById(R.id.time);

        }
    }

    /**
     * Owns the list passed to its constructor and only appends to it; rows are never removed.
     */
    public static class ServiceHistoryListAdapter extends RecyclerView.Adapter<ServiceHistoryItemViewHolder> {
        List<ServiceHistoryItem> mItems;
        Context context;

        public ServiceHistoryListAdapter(Context context, List<ServiceHistoryItem> items) {
            mItems = items;
            this.context = context;
        }

        @Override
        public ServiceHistoryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.service_history_list_item, viewGroup, false);
            return new ServiceHistoryItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ServiceHistoryItemViewHolder holder, int i) {
            ServiceHistoryItem item = mItems.get(i);
            holder.titleView.setText(item.title);
            holder.address.setText(item.address);
            holder.time.setText(item.time);

            // The ServiceItem built for the details screen carries only id and name; every other
            // field keeps its default.
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(context, ServiceDetailsActivity.class);
                ServiceItem serviceItem = new ServiceItem();
                serviceItem.id = item.serviceId;
                serviceItem.name = item.title;
                intent.putExtra("service", serviceItem);

                context.startActivity(intent);
            });

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Appends and redraws all rows; callers must be on the UI thread, which the runOnUiThread
         * post ensures.
         */
        public void addAll(List<ServiceHistoryItem> newList){
            mItems.addAll(newList);

            notifyDataSetChanged();
        }
    }

    /**
     * One history row. time is an already formatted display string, not a date.
     */
    public static class ServiceHistoryItem {
        String title;
        String address;
        int serviceId;
        String time;
    }
}
