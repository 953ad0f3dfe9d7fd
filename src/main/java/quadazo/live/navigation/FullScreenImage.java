package quadazo.live.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import quadazo.live.LocaleHelper;
import quadazo.live.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One photo of a place over the whole screen, with the uploader's picture and name and the upload
 * date. Extras: getImageUrl, getUserName, getUserURL, getUploadDate (ImageGallaryAdapter).
 */
public class FullScreenImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = LocaleHelper.onAttach(getBaseContext(), "bn");
        setContentView(R.layout.activity_full_screen_image);

        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("getImageUrl");
        String userImageUrl = intent.getStringExtra("getUserURL");

        ImageView image = findViewById(R.id.full_screen_image);
        Glide.with(this).load(imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.image_placeholder).fitCenter())
                .into(image);
        image.setOnClickListener(v -> finish());

        ImageView userImage = findViewById(R.id.full_screen_user_image);
        if (userImageUrl == null || userImageUrl.equalsIgnoreCase("null")) {
            userImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_portrait);
        } else {
            Glide.with(this).load(userImageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.com_facebook_profile_picture_blank_portrait))
                    .into(userImage);
        }

        ((TextView) findViewById(R.id.full_screen_user_name)).setText(intent.getStringExtra("getUserName"));
        ((TextView) findViewById(R.id.full_screen_upload_date)).setText(formatDate(intent.getStringExtra("getUploadDate"), lang));
    }

    /**
     * The server's date_created ("2019-03-10T12:34:56.789Z") as a date in the app's language; text
     * that doesn't start with that pattern is shown as it is.
     */
    private static String formatDate(String dateCreated, String lang) {
        if (dateCreated == null) return "";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            return DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale(lang)).format(parser.parse(dateCreated));
        } catch (ParseException e) {
            return dateCreated;
        }
    }
}
