/*
 * A multipart request that can send several values under one field name, beyond the single-valued
 * params its parent supports. addParam collects values by name. getBody writes the parent's text
 * params, then each collected value as its own text part, then the byte data parts, and ends with
 * the closing boundary line. All parts are written into an in-memory buffer whose bytes become the
 * request body.
 */
package quadazo.live.misc;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolleyMultiParamMultipartRequest extends VolleyMultipartRequest {

    /**
     * Keyed by field name. Each list keeps values in the order they were added, duplicates
     * included, while the order across names follows HashMap iteration.
     */
    private Map<String, List<String>> multiParams = new HashMap<>();

    public VolleyMultiParamMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }


    /**
     * Calling addParam("tag", "a") and then addParam("tag", "b") stores tag as [a, b], which
     * produces two separate parts named tag.
     */
    public void addParam(String name, String value) {
        if (multiParams.containsKey(name)) {
            multiParams.get(name).add(value);
        } else {
            List<String> vals = new ArrayList<>();
            vals.add(value);
            multiParams.put(name, vals);
        }
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // populate text payload
            Map<String, String> params = getParams();
            // Single-valued text params are skipped entirely when null or empty.
            if (params != null && params.size() > 0) {
                textParse(dos, params, getParamsEncoding());
            }

            // populate multi text payload
            try {
                for (Map.Entry<String, List<String>> entry : multiParams.entrySet()) {
                    for (String value : entry.getValue()) {
                        buildTextPart(dos, entry.getKey(), value);
                    }
                }
            } catch (UnsupportedEncodingException uee) {
                // An unsupported encoding is rethrown unchecked, carrying the encoding name and
                // the original cause.
                throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
            }

            // populate data byte payload
            Map<String, DataPart> data = getByteData();
            if (data != null && data.size() > 0) {
                dataParse(dos, data);
            }

            // close multipart form data after text and file data
            dos.writeBytes("--" + boundary + "--" + "\r\n");

            return bos.toByteArray();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and getBody returns null instead of a
            // body.
            e.printStackTrace();
        }
        return null;
    }

}
