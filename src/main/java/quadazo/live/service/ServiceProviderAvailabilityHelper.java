/*
 * Lets a service-provider user switch between online and offline from the navigation drawer
 * header. setupAvailabilityView adds a switch to the account header, set from the user's stored
 * status. Each tap sends the new status through setServiceProviderAvailabilityStatus. On success
 * the status is stored in the User and saved to disk; on failure the switch flips back. The switch
 * ignores taps while a request is outstanding.
 */
package quadazo.live.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.mikepenz.materialdrawer.AccountHeader;

import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;

import java.util.HashMap;
import java.util.Map;

public class ServiceProviderAvailabilityHelper {

    /**
     * success is true when Volley delivers any response and false on any error; the body is not
     * inspected.
     */
    public interface OnServiceAvailabilityResponse {
        public void onResponse(boolean success);
    }

    public static void setupAvailabilityView(Context context, final User user, AccountHeader headerResult) {
        // A service id of 0 marks a user with no service, so no switch is added.
        if(user.getServiceId() == 0) {
            return;
        }
        Resources r = context.getResources();
        SwitchCompat serviceStatusToggle = new SwitchCompat(context);
        serviceStatusToggle.setText(r.getText(R.string.service_provider_free));
        Typeface typeface = ResourcesCompat.getFont(context, R.font.siyam_rupali);
        serviceStatusToggle.setTypeface(typeface);
        serviceStatusToggle.setTextColor(context.getResources().getColor(R.color.textColorDefault));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layoutParams.setMargins(0, (int) r.getDimension(R.dimen.provider_status_top_margin), (int) r.getDimension(R.dimen.provider_status_right_margin), 0);
        // The header's account view must be a RelativeLayout for this cast and the top-right rules
        // to work.
        RelativeLayout headerView = (RelativeLayout) headerResult.getView().findViewById(R.id.material_drawer_account_header);
        headerView.addView(serviceStatusToggle, layoutParams);

        // The switch uses a click listener, not a checked-change listener, so setChecked calls
        // here and in the failure path never send a request.
        serviceStatusToggle.setChecked(user.isOnline());

        serviceStatusToggle.setOnClickListener(view -> {
            // By the time the click listener runs the switch has already toggled, so isChecked is
            // the requested status.
            boolean newStatus = serviceStatusToggle.isChecked();
            // Disabled until the response arrives, so taps cannot start overlapping requests.
            serviceStatusToggle.setClickable(false);

            setServiceProviderAvailabilityStatus(context, newStatus, success -> {
                if (success) {
                    user.setOnline(newStatus);
                    AuthManager.getInstance(context).saveUserToDisk(user, context);
                } else {
                    //if failed to update, revert to old status
                    serviceStatusToggle.setChecked(!newStatus);
                }
                serviceStatusToggle.setClickable(true);
            });
        });
    }

    /**
     * Posts the status as form fields: "online" or "offline", plus the user's service id. The user
     * is read once at call time, and its token authorises the request.
     */
    public static void setServiceProviderAvailabilityStatus(Context context, final boolean isAvailable, OnServiceAvailabilityResponse listener) {
        User user = AuthManager.getInstance(context).getUser();
        String url = "https://api.provider.example/service/api/service/availability/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    listener.onResponse(true);
                },
                error -> {
                    listener.onResponse(false);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("status", isAvailable ? "online" : "offline");
                // The service id is sent as a decimal string, e.g. 42 becomes "42".
                params.put("service", "" + user.getServiceId());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                String token = user.getAccessToken();
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "JWT " + token);
                return params;
            }
        };

        RequestQueue requestQueue = Utils.getRequestQueue(context);
        requestQueue.add(postRequest);
    }
}
