package quadazo.live.misc;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * A Volley request that sends getParams() as text parts and getByteData() as file parts of a
 * multipart/form-data body, and hands the raw NetworkResponse to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    protected final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                textParse(dos, params, getParamsEncoding());
            }

            Map<String, DataPart> data = getByteData();
            if (data != null && data.size() > 0) {
                dataParse(dos, data);
            }

            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    protected void textParse(DataOutputStream dataOutputStream, Map<String, String> params, String encoding) throws IOException {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            writeTextPart(dataOutputStream, entry.getKey(), entry.getValue(), encoding);
        }
    }

    protected void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
        writeTextPart(dataOutputStream, parameterName, parameterValue, getParamsEncoding());
    }

    protected void dataParse(DataOutputStream dataOutputStream, Map<String, DataPart> data) throws IOException {
        for (Map.Entry<String, DataPart> entry : data.entrySet()) {
            buildDataPart(dataOutputStream, entry.getValue(), entry.getKey());
        }
    }

    private void writeTextPart(DataOutputStream dataOutputStream, String name, String value, String encoding) throws IOException {
        dataOutputStream.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END).getBytes(encoding));
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=" + encoding + LINE_END);
        dataOutputStream.writeBytes(LINE_END);
        dataOutputStream.write(String.valueOf(value).getBytes(encoding));
        dataOutputStream.writeBytes(LINE_END);
    }

    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) throws IOException {
        dataOutputStream.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\""
                + dataFile.getFileName() + "\"" + LINE_END).getBytes("UTF-8"));
        dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + LINE_END);
        dataOutputStream.writeBytes(LINE_END);
        dataOutputStream.write(dataFile.getContent());
        dataOutputStream.writeBytes(LINE_END);
    }

    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String name, byte[] data) {
            fileName = name;
            content = data;
            String guessed = URLConnection.guessContentTypeFromName(name);
            type = guessed != null ? guessed : "application/octet-stream";
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
