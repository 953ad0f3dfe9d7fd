/*
 * Checks a typed phone number and starts VerifyPhoneActivity with it. Nothing is sent from this
 * screen.
 */
package quadazo.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks for a Bangladesh mobile number (01XXXXXXXXX, with or without +88) and hands it to
 * VerifyPhoneActivity in international form.
 */
public class FirebaseOtpSend extends AppCompatActivity {

    private TextInputEditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(getBaseContext(), "bn");
        setContentView(R.layout.activity_firebase_otp_send);

        editText = findViewById(R.id.editTextPhone);

        findViewById(R.id.back).setOnClickListener(view -> finish());
        findViewById(R.id.buttonSendCode).setOnClickListener(view -> sendCode());
    }

    private void sendCode() {
        // Spaces and hyphens are removed before the check, so a number typed in groups such as
        // "01X XXXX-XXXX" can still match.
        String number = editText.getText().toString().replaceAll("[\\s-]", "");
        // Accepts 11 digits beginning with 01, optionally preceded by 88 or +88.
        if (!number.matches("^(\\+?88)?01\\d{9}$")) {
            editText.setError(getString(R.string.invalid_phone_number));
            editText.requestFocus();
            return;
        }

        Intent intent = new Intent(this, VerifyPhoneActivity.class);
        // The last 11 digits are always the local part. Any accepted prefix is dropped and "+88"
        // is added exactly once, so "8801XXXXXXXXX" becomes "+8801XXXXXXXXX".
        intent.putExtra("phoneNumber", "+88" + number.substring(number.length() - 11));
        startActivity(intent);
    }
}
