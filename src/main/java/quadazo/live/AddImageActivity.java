/*
 * Lets the user gather photos from the camera or a gallery picker as thumbnails in a strip, then
 * send them with an id, a name and coordinates in one multipart POST. onCreate copies the intent
 * extras into fields and wires the source-choice dialog and the send button. onActivityResult puts
 * an ImageView tagged with the image Uri just before the strip's last child. uploadAddimage builds
 * a request whose getByteData walks that strip, compresses each file and reads it into bytes
 * through getFileData. On success a thanks dialog closes the activity; on failure a toast appears
 * and the thumbnails stay.
 */
package quadazo.live;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import quadazo.live.auth.AuthManager;
import quadazo.live.misc.FileUtil;
import quadazo.live.misc.VolleyMultipartRequest;

import id.zelory.compressor.Compressor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AddImageActivity extends AppCompatActivity {
    /**
     * Request code for camera results; gallery results use the literal 100, and onActivityResult
     * tells the two apart by these values.
     */
    static final int REQUEST_IMAGE_CAPTURE=1 ;
    /**
     * Set by dispatchTakePictureIntent before the camera starts and read again in the camera
     * branch of onActivityResult, which decodes it and tags the thumbnail with it.
     */
    File photoFile=null;
    /**
     * FileProvider content Uri for photoFile, handed to the camera app as EXTRA_OUTPUT so the full
     * image is written into that file.
     */
    Uri photoURI;
    /**
     * These four are overwritten from the intent extras in onCreate; lat and ln must hold numbers,
     * because getParams parses them with Double.parseDouble.
     */
    String lat="";
    String ln="";
    String id="";
    String name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's navigation icon acts like the back key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        Intent i = getIntent();
        id=i.getStringExtra("id");
        lat=i.getStringExtra("lat");
        ln=i.getStringExtra("ln");
        name=i.getStringExtra("name");
        Log.e("Getting", i.getStringExtra("ln") + " " + id+"  "+name);


        // Tapping imgadder offers two sources: the camera button calls dispatchTakePictureIntent
        // and the gallery button calls pickFromGallery; both results come back through
        // onActivityResult.
        findViewById(R.id.imgadder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new LovelyStandardDialog(AddImageActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.primary)
                        .setButtonsColorRes(R.color.primary)
                        .setIcon(R.drawable.quadazo_logo)
                        .setMessage(getResources().getString(R.string.add_image))
                        .setPositiveButton(R.string.camera, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dispatchTakePictureIntent();
                            }
                        })
                        .setNegativeButton(R.string.gallary, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickFromGallery();
                            }
                        })
                        .show();
            }
        });

        // The add_image layout is the send button; each tap calls uploadAddimage, which builds and
        // queues a new request.
        LinearLayout btn=(LinearLayout)findViewById(R.id.add_image);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uploadAddimage();
            }
        });


    }

  private   void pickFromGallery(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 100);

    }


    /**
     * Logs the size in whole kilobytes by integer division, so 2,500 bytes logs as 2; it is called
     * before and after compression to compare the two.
     */
    private void logFileSize(File file) {
        int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
        Log.e("file_size", file_size + "");
    }

    /**
     * The target file is created before the camera starts; if no app can take pictures or
     * photoFile is null after the attempt, no camera activity is launched.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
// Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
// Create the File where the photo should go
            try {
                photoFile = createImageFile();
                Log.e("FileError", photoFile.toString());
            } catch (IOException ex) {
// Error occurred while creating the File
            }
// Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider that the app declares, or
                // getUriForFile throws IllegalArgumentException.
                photoURI = FileProvider.getUriForFile(this,
                        "quadazo.live.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * createTempFile adds random characters between the prefix and ".jpg", so two captures in the
     * same second still get different files in the app's external pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        image.getAbsolutePath();


        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // inflate the image selected from the gallary
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            Bitmap bitmap = null;
            try {
                // getBitmap loads the full-size image through the content resolver; if it throws
                // IOException, the catch below runs and no thumbnail is added.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                ViewGroup imagechooser = (ViewGroup) findViewById(R.id.imagechooser);
                // getDimension returns pixels as a float; the cast drops the fraction.
                final int dimen = (int) getResources().getDimension(R.dimen.feedback_image_size);
                ImageView im = new ImageView(this);
                im.setLayoutParams(new ViewGroup.LayoutParams(dimen, dimen));
                im.setMaxHeight(dimen);
                im.setMaxWidth(dimen);
                im.setImageBitmap(bitmap);
                // getByteData later reads this tag back as the Uri of the image to upload.
                im.setTag(imageUri);
                // Inserting at childCount - 1 keeps the add button last: with only the button
                // present (count 1) the image goes to index 0, and with two images it goes to
                // index 2, ahead of the button.
                imagechooser.addView(im, imagechooser.getChildCount() - 1);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // inflate the image capture using camera
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK ) {
            try {
                ViewGroup imagechooser = (ViewGroup) findViewById(R.id.imagechooser);
                final int dimen = (int) getResources().getDimension(R.dimen.feedback_image_size);
                ImageView im = new ImageView(this);
                im.setLayoutParams(new ViewGroup.LayoutParams(dimen, dimen));
                im.setMaxHeight(dimen);
                im.setMaxWidth(dimen);
                // Decodes the whole captured file; any failure here is caught below and the
                // thumbnail is skipped.
                Bitmap bitmap =BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                im.setImageBitmap(bitmap);
                // The tag is a file: Uri built from photoFile, not the content Uri given to the
                // camera, and it goes to FileUtil.from at upload time.
                im.setTag(Uri.fromFile(photoFile));
                imagechooser.addView(im, imagechooser.getChildCount() - 1);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows an indeterminate spinner, builds a multipart POST with success and error callbacks,
     * and queues it on the shared request queue. Both callbacks dismiss the spinner first.
     */
    public void uploadAddimage() {


         final ProgressDialog dialog = new ProgressDialog(this);
        Utils.hideKeyboardFrom(AddImageActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setTitle("Loading.");
        dialog.show();
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.show();
        //our custom volley request
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://app.example/feedback/api/feedback/",
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        Log.e("response 1", "" + response.toString());
                        dialog.dismiss();
                        // This builder reuses the name dialog for a different object; the spinner
                        // was already dismissed on the line above.
                        AlertDialog.Builder dialog= new AlertDialog.Builder(AddImageActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View view= inflater.inflate(R.layout.alert_thanks, null);
                        dialog.setView(view);

                        AlertDialog alert= dialog.create();
                        // Closing the thanks dialog in any way finishes the activity and returns
                        // to the caller.
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        alert.show();

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // The activity stays open with its thumbnails, so the user can tap send
                        // again.
                        Toast.makeText(AddImageActivity.this, R.string.wrong, Toast.LENGTH_SHORT).show();
                        Log.e("errrrr", "" + error.toString());

                    }
                }) {



            // Text fields of the form; data_id and name_en are sent exactly as they came from the
            // intent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("data_id", id);
                params.put("description", "42ecd696db35252e93ef");
                params.put("name_en", name);
                Log.e("LatLon", lat + "  " + ln);
                // "##.######" keeps at most six fraction digits, rounds half-even and drops
                // trailing zeros. For example, 23.7806207 becomes "23.780621" and 90.4 stays
                // "90.4". Digits and the decimal point are ASCII whatever the default locale.
                params.put("lat", new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(lat)));
                params.put("lng", new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(ln)));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                // The access token of the current user from AuthManager goes into the
                // Authorization header with the "JWT " scheme.
                String header_jwt_token = AuthManager.getInstance(AddImageActivity.this).getUser().getAccessToken();
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "JWT " + header_jwt_token);

                return headers;
            }

            // Part keys follow the child index: image_0, image_1 and so on. Each part is named
            // "name<i>.png" whatever the real format is. An image whose read throws IOException is
            // left out, so with three thumbnails and a failure on the second, only image_0 and
            // image_2 are sent.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                // every child except the last (the add button) carries an image Uri as its tag
                ViewGroup imagechooser = findViewById(R.id.imagechooser);
                for (int i = 0; i < imagechooser.getChildCount() - 1; i++) {
                    try {
                        // FileUtil.from is given the tag Uri and returns the File that is then
                        // compressed.
                        File file=FileUtil.from(AddImageActivity.this,(Uri)imagechooser.getChildAt(i).getTag());
                        logFileSize(file);
                        // Compressor with its default settings writes a smaller copy, and that
                        // copy's bytes are what is uploaded.
                        File compressedimg = new Compressor(AddImageActivity.this).compressToFile(file);
                        logFileSize(compressedimg);
                        params.put("image_" + i, new DataPart("name" + i + ".png", getFileData(compressedimg)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return params;
            }
        };

        //adding the request to volley
        Utils.getRequestQueue(this).add(volleyMultipartRequest);
    }


    /**
     * Allocates an array the size of the file, cast to int, and fills it with one read call; if
     * opening or reading throws, the exception is printed and the array is returned as it stands.
     */
    public byte[] getFileData(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }


}
