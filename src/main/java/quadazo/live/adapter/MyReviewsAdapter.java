/*
 * Displays reviews with their text, title and star rating, and offers edit and delete buttons on
 * each row. Edit starts RatePage with the review's fields as string extras and marks the launch
 * with "edit" set to "yes". Delete first asks for confirmation, then sends an authenticated DELETE
 * for the review id through the app's shared Volley queue. On success it starts
 * ContributionsActivity rather than removing the row from this list; on failure it shows a retry
 * toast. The stored context is used to build dialogs and to start activities, so it has to be an
 * activity context.
 */
package quadazo.live.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import quadazo.live.ContributionsActivity;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;
import quadazo.live.model.MyReviews;
import quadazo.live.navigation.RatePage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyReviewsAdapter extends RecyclerView.Adapter<MyReviewsAdapter.ViewHolder> {
    /**
     * Positions passed to onBindViewHolder, and read again in the click handlers, index into this
     * list.
     */
    private List<MyReviews> reviewList;
    private Context context;

    public MyReviewsAdapter(List<MyReviews> reviewList, Context context) {
        this.reviewList = reviewList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_my_review_rows, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyReviews reviews = reviewList.get(position);

        holder.ReviewDes.setText(reviews.getReviewDes());
        // The row shows the title from getReviewTitleBN; the EN title is used only as an extra
        // when editing.
        holder.ReviewTitle.setText(reviews.getReviewTitleBN());
        holder.Rating.setRating(reviews.getRating());

        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id is taken here; deleteReview shows a dialog, and nothing is sent
                // until OK is pressed.
                deleteReview(reviewList.get(position).getReviewId());
            }
        });

        holder.Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dispatcher = new Intent(context, RatePage.class);
                // Prefixing with "" turns each value into text, so RatePage receives the rating as
                // a string rather than a number.
                dispatcher.putExtra("Rate", "" + reviewList.get(position).getRating());
                dispatcher.putExtra("Id", "" + reviewList.get(position).getReviewId());
                dispatcher.putExtra("bn", "" + reviewList.get(position).getReviewTitleBN());
                dispatcher.putExtra("en", "" + reviewList.get(position).getReviewTitleEN());
                dispatcher.putExtra("des", "" + reviewList.get(position).getReviewDes());
                dispatcher.putExtra("edit", "yes");
                // Extra keys are case-sensitive, so "id" and "Id" are two separate entries: one
                // holds the value as text, the other holds it in its own type.
                dispatcher.putExtra("id", reviewList.get(position).getReviewId());
                context.startActivity(dispatcher);

            }
        });
    }


    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    /**
     * Builds the endpoint from the id with a trailing slash; for example, id "42" gives
     * .../api/review/42/. Only the positive button sends the request, and the negative button just
     * closes the dialog.
     */
    public void deleteReview(final String id) {


        AlertDialog.Builder dialog=null;
        // On Lollipop and newer the dialog uses the platform Material alert theme; older versions
        // use the default theme from the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(context);
        }



        dialog.setTitle(R.string.delete_review)
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                (Request.Method.DELETE, "https://app.mapservice.example/poireview/api/review/" + id + "/", null, new Response.Listener<JSONObject>() {

                                    // The response body is ignored. ContributionsActivity opens
                                    // once the server has deleted the review, so it loads without it.
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Intent i = new Intent(context, ContributionsActivity.class);
                                        context.startActivity(i);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Utils.showToast(context, R.string.please_try_again);
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        // getHeaders runs when Volley sends the request, so the
                                        // token read here is the one stored at that moment. A
                                        // missing stored user would fail at this point.
                                        String auth = AuthManager.getInstance(context).getUser().getAccessToken();

                                        headers.put("Content-Type", "application/json");
                                        headers.put("Authorization", "jwt " + auth);
                                        return headers;
                                    }

                                    @Override
                                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                                        // Volley calls this on its worker thread before the
                                        // listener or error listener runs.
                                        int mStatusCode = response.statusCode;

                                        Log.e("mStatusCode", "" + mStatusCode);

                                        // A deleted review is answered 204 No Content, with no
                                        // body to parse.
                                        if (mStatusCode == 204)
                                            return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
                                        // Other statuses take the default JSON parse of the body.
                                        // A body that does not parse becomes a parse error, which
                                        // leads to the retry toast.
                                        return super.parseNetworkResponse(response);
                                    }
                                };

                        // The app's shared request queue sends the delete.
                        RequestQueue requestQueue = Utils.getRequestQueue(context);
                        requestQueue.add(jsObjRequest);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }


    /**
     * Holds the five views of a row so that binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView Edit;
        private ImageView Delete;
        private TextView ReviewDes;
        private TextView ReviewTitle;
        private RatingBar Rating;

        public ViewHolder(View view) {
            super(view);

            ReviewDes = (TextView) view.findViewById(R.id.des);
            ReviewTitle = (TextView) view.findViewById(R.id.title);
            Rating = (RatingBar) view.findViewById(R.id.rate);

            Edit = (ImageView) view.findViewById(R.id.edit);
            Delete = (ImageView) view.findViewById(R.id.delete);


        }
    }

}
