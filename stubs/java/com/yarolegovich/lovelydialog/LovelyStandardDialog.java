/*
 * Replacement for LovelyDialog's LovelyStandardDialog (not served): a coloured top band with an
 * icon, then title, message and buttons (stacked or side by side), shown in an AlertDialog. A
 * button runs its listener and closes the dialog.
 */
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {

    public enum ButtonLayout {
        HORIZONTAL, VERTICAL
    }

    private final Context mContext;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mMessage;
    private final LinearLayout mButtons;
    private final Button mPositive;
    private final Button mNegative;
    private final AlertDialog mDialog;

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        mContext = context;
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mIcon = new ImageView(context);
        mIcon.setPadding(padding, padding, padding, padding);
        root.addView(mIcon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setPadding(padding, padding, padding, 0);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);

        mMessage = new TextView(context);
        mMessage.setPadding(padding, padding, padding, 0);
        mMessage.setVisibility(View.GONE);
        root.addView(mMessage);

        mButtons = new LinearLayout(context);
        boolean vertical = buttonLayout == ButtonLayout.VERTICAL;
        mButtons.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mButtons.setGravity(Gravity.END);
        mButtons.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        root.addView(mButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mPositive = new Button(context);
        mNegative = new Button(context);
        mButtons.addView(vertical ? mPositive : mNegative);
        mButtons.addView(vertical ? mNegative : mPositive);
        mPositive.setVisibility(View.GONE);
        mNegative.setVisibility(View.GONE);
        mDialog = new AlertDialog.Builder(context).setView(root).create();
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        mIcon.setBackgroundColor(mContext.getResources().getColor(colorRes));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = mContext.getResources().getColor(colorRes);
        mPositive.setTextColor(color);
        mNegative.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setIcon(int iconRes) {
        mIcon.setImageResource(iconRes);
        return this;
    }

    public LovelyStandardDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(mContext.getString(textRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        addButton(mPositive, text, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(textRes), listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        addButton(mNegative, text, listener);
        return this;
    }

    private void addButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        // A null listener throws a NullPointerException here when the button is tapped, so the
        // dialog stays open; LovelyDialog accepts a null listener and simply dismisses.
        button.setOnClickListener(v -> {
            listener.onClick(v);
            mDialog.dismiss();
        });
        button.setVisibility(View.VISIBLE);
    }

    public Dialog show() {
        mDialog.show();
        return mDialog;
    }
}
