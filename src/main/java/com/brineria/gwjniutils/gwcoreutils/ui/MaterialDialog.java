/*
 * Builds a vertical white layout in code with a title, a message, a content frame and a
 * right-aligned button bar, and wraps it in a title-less Dialog. Each setter changes one part and
 * returns this so calls chain. show and dismiss hand on to the wrapped Dialog.
 */
package com.brineria.gwjniutils.gwcoreutils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog built in code: title, message (hidden when empty), content view, and a negative and
 * a positive button that stay hidden until they are set. The setters chain.
 */
public class MaterialDialog {
    private final Dialog mDialog;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final FrameLayout mContentFrame;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public MaterialDialog(Context context) {
        // Converts 16dp to pixels for every padding, so a density of 2.0 gives 32 px.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        // The size is in scaled pixels, the default unit of setTextSize with one argument.
        mTitleView.setTextSize(20);
        root.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.DKGRAY);
        mMessageView.setPadding(0, pad, 0, 0);
        // Starts hidden so an unset message takes no space; setMessage shows it.
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView);

        mContentFrame = new FrameLayout(context);
        // The frame spans the dialog's width and wraps its content's height.
        root.addView(mContentFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonBar = new LinearLayout(context);
        // The negative button is added first, so in a left-to-right layout the positive button
        // sits at the far end.
        buttonBar.setGravity(Gravity.END);
        mNegativeButton = new Button(context);
        mNegativeButton.setVisibility(View.GONE);
        buttonBar.addView(mNegativeButton);
        mPositiveButton = new Button(context);
        mPositiveButton.setVisibility(View.GONE);
        buttonBar.addView(mPositiveButton);
        root.addView(buttonBar);

        mDialog = new Dialog(context);
        // Android requires this call before setContentView, which is why it comes first.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
    }

    public MaterialDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        mMessageView.setText(message);
        // Null and "" both hide the message view again.
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Replaces the content view; null only clears it.
     */
    public MaterialDialog setContentView(View view) {
        mContentFrame.removeAllViews();
        if (view != null) {
            mContentFrame.addView(view);
        }
        return this;
    }

    /**
     * The listener is a plain click listener, so a click does not dismiss the dialog unless the
     * listener calls dismiss.
     */
    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(mPositiveButton, text, listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(mNegativeButton, text, listener);
    }

    private MaterialDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        // Once set, a button stays visible; no setter hides it again.
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Replaces any earlier dismiss listener, because the Dialog keeps only one.
        mDialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Exposes the button so callers can enable it or restyle it after it is set.
     */
    public Button getPositiveButton() {
        return mPositiveButton;
    }

    public Button getNegativeButton() {
        return mNegativeButton;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
