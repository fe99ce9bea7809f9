/*
 * Shows a privacy-policy dialog and stores the user's accept or deny choice, together with the app
 * version code, in GlobalPreferences. show reads privacy.txt from assets on the calling thread,
 * then builds and shows the dialog on the UI thread, using caller-set text if any was given.
 * Content with "<head>" past its first character goes into a PrivacyWebView whose asset-style
 * requests are answered from the APK assets; any other content is rendered as HTML in a TextView.
 * When the WebView follows a link, the confirm button becomes a back button that rebuilds the
 * page. Answering writes the preference, notifies the listener and resets all per-show state
 * through dispose.
 */
package com.brineria.gameworks_payment_java.privacy;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.gameworks_payment_java.R;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.GlobalPreferences;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.io.InputStream;

/**
 * Setters take effect only if called before show, and dispose clears them after every answer, so
 * each later show needs them set again.
 */
public class PrivacyPolicyPopup {
    private Activity m_Activity;
    private MaterialDialog dialog;
    private String m_Text = null;
    private String m_Title = null;
    private String m_ConfirmButtonText = null;
    private String m_DenyButtonText = null;
    /**
     * True once setContentText was called; it makes show use m_Text instead of the asset file,
     * even if the text is null.
     */
    private boolean m_IsContentSet = false;
    private IPrivacyDialogEventListener eventListener;
    private boolean isShowing = false;
    /**
     * The view currently inside the dialog, either a PrivacyWebView or a TextView; the back
     * handler and dispose check its type.
     */
    private View addon = null;
    /**
     * Markup of the current show; kept so the back button can rebuild the page from it.
     */
    private String lastContent = "";
    private String lastConfirmText = "";
    private String lastDenyText = "";
    /**
     * Last accepted WebView height, which the layout listener restores when the view shrinks below
     * its minimum.
     */
    private int lastHeight = 0;

    public PrivacyPolicyPopup(Activity activity) {
        m_Activity = activity;
        dialog = new MaterialDialog(m_Activity);
        // Placeholder labels and handlers only; doShow replaces the title, content, labels and
        // both click handlers before the dialog is first shown.
        dialog.setCanceledOnTouchOutside(false)
                .setTitle("")
                .setContentView(null)
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setConfirm(m_Activity,true);
                        if(eventListener!=null){
                            eventListener.onConfirm();
                        }

                        dialog.dismiss();
                        dispose();
                    }
                })
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setConfirm(m_Activity,false);
                        dialog.dismiss();
                        if(eventListener!=null){
                            eventListener.onDeny();
                        }

                        dispose();
                    }
                });
    }

    public void setContentText(String text) {
        m_Text = text;
        m_IsContentSet = true;
    }

    public void setTitle(String title) {
        m_Title = title;
    }

    public void setConfirmButtonText(String text) {
        m_ConfirmButtonText = text;
    }

    public void setDenyButtonText(String text) {
        m_DenyButtonText = text;
    }

    public void setEventListener(IPrivacyDialogEventListener listener) {
        eventListener = listener;
    }

    public void show() {
        // The asset is read here on the caller's thread even when caller text was set, because the
        // Runnable only chooses between the two.
        final Content content = loadContent(m_Activity);

        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (m_IsContentSet) {
                    doShow(m_Text, false);
                } else {
                    doShow(content, false);
                }
            }
        });
    }

    /**
     * With disableCheck true the dialog appears even when the current version was already
     * confirmed.
     */
    public void show(final boolean disableCheck) {
        final Content content = loadContent(m_Activity);

        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (m_IsContentSet) {
                    doShow(m_Text, disableCheck);
                } else {
                    doShow(content, disableCheck);
                }
            }
        });
    }

    private void doShow(String text, boolean disableCheck) {
        // isShowing blocks a second show while one is visible. It is reset only by dispose.
        if (isShowing) return;
        // String concatenation turns a null text into the four characters "null" instead of
        // failing.
        text = "" + text;

        Content c = new Content();
        c.isValid = true;
        c.result = text;

        doShow(c, disableCheck);
    }

    private static String convertUrl(String url) {
        url = "" + url;
        String lowerCase = url.toLowerCase();
        String outPrefix = "https://file_asset/";
        boolean isAsset = true;

        //https://file_asset/xxxx
        if (!(lowerCase.startsWith(outPrefix) && (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html")))) {
            outPrefix = "";
            isAsset = false;
            //file://android_asset/
            if (
                    (url.startsWith("file://android_asset/") && (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html")))
                            ||
                            //file:///android_asset
                            (url.startsWith("file:///android_asset/") && (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html")))) {
                outPrefix = "file://android_asset/";
                isAsset = true;

            } else if (
                    //file:///
                    url.startsWith("file:///") && (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html"))) {

                outPrefix = "file:///";
                isAsset = true;
            } else if (url.startsWith("https://android_asset/") && (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html"))) {

                outPrefix = "https://android_asset/";
                isAsset = true;
            } else if (url.startsWith("http://android_asset/") && (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html"))) {

                outPrefix = "http://android_asset/";
                isAsset = true;
            }
            //http://file_asset
            else if (url.startsWith("http://file_asset/") && (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html"))) {

                outPrefix = "http://file_asset/";
                isAsset = true;
            }
        }
        // String.replace removes every occurrence of the prefix, not only the leading one.
        if (isAsset && !TextUtils.isEmpty(url)) {
            url = url.replace(outPrefix, "");
            return url;
        } else {
            return url;
        }
    }

    /**
     * Serves a WebView request from the assets when convertUrl leaves a .html or .txt path that
     * does not start with http or https; otherwise it returns null so the WebView loads the
     * request itself.
     */
    private static WebResourceResponse convUriResp(final Activity activity, final Uri uri) {

        String url = convertUrl(uri.toString());
        String lowerUrl = url.toLowerCase();
        if ((url.endsWith(".html") || url.endsWith(".txt"))
                && !(lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:"))
                && !TextUtils.isEmpty(url)) {
            try {
                InputStream inputStream = activity.getResources().getAssets().open(url);
                // Both .txt and .html assets are served as UTF-8 text/html, so plain text files
                // are rendered as HTML.
                return new WebResourceResponse("text/html", "UTF-8", inputStream);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // A null result sends the request to the WebView's default loading in
        // shouldInterceptRequest.
        return null;
    }

    private void doShow(final Content content, final boolean disableCheck) {

        if (isShowing) return;

        // Unset labels and title fall back to built-in Chinese defaults; lastConfirmText and
        // lastDenyText keep the chosen labels so refreshDialog can restore them after back mode.
        String confirmText = m_ConfirmButtonText != null ? m_ConfirmButtonText : "同意";
        String denyText = m_DenyButtonText != null ? m_DenyButtonText : "拒绝";
        String title = m_Title != null ? m_Title : "隐私协议";

        lastConfirmText = confirmText;
        lastDenyText = denyText;

        // Nothing is shown, and no listener is called, when the content is invalid (empty asset
        // and no caller text) or when the current version code is already confirmed and
        // disableCheck is false.
        if (content.isValid && (disableCheck || (!disableCheck && !isConfirmed(m_Activity)))) {

            //是否是网页
            boolean isUrl = content.result.indexOf("<head>") > 0;
            try {
                addon = null;
                if (isUrl) {

                    lastContent = content.result;
                    addon = newWebview();
                } else {
                    lastContent = content.result;
                    TextView view = new TextView(m_Activity);
                    view.setLinksClickable(true);
                    view.setMovementMethod(LinkMovementMethod.getInstance());
                    view.setText(fromHTML(content.result));
                    addon = view;
                }


                // If the activity is finishing, no dialog appears and isShowing stays false, so a
                // later show can try again.
                if (!m_Activity.isFinishing()) {
                    // dispose drops the dialog of an answered show, so a later show builds a new one.
                    if (dialog == null) dialog = new MaterialDialog(m_Activity).setCanceledOnTouchOutside(false);
                    dialog.setTitle(title);
                    dialog.setContentView(addon);
                    dialog.setPositiveButton(confirmText, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    setConfirm(m_Activity,true);
                                    dialog.dismiss();
                                    if (eventListener != null) {
                                        eventListener.onConfirm();
                                    }

                                    dispose();
                                }
                            })
                            .setNegativeButton(denyText, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setConfirm(m_Activity,false);
                                    dialog.dismiss();

                                    if (eventListener != null) {
                                        eventListener.onDeny();
                                    }

                                    dispose();
                                }
                            });
                    dialog.show();
                    // Set only after dialog.show returns; any exception before it leaves isShowing
                    // false.
                    isShowing = true;
                }
            } catch (Exception e) {
                // Errors while building views are only printed; the caller gets no callback in
                // that case.
                e.printStackTrace();
            }
        }

    }


    /**
     * Clears the per-show state, including isShowing, destroys a WebView content and drops the dialog
     * reference.
     */
    private void dispose() {
        if (dialog != null) {
            dialog = null;
        }
        m_Text = null;
        m_Title = null;
        m_ConfirmButtonText = null;
        m_DenyButtonText = null;
        m_IsContentSet = false;
        isShowing = false;
        // A WebView must be destroyed explicitly to release its resources; a TextView is just
        // dropped.
        if (addon instanceof WebView) ((WebView) addon).destroy();
        addon = null;
        lastContent = "";
        lastConfirmText = "";
        lastDenyText = "";
    }

    /**
     * Screen height in dp: heightPixels divided by density, for example 1920 px at density 3 gives
     * 640.
     */
    public float getMaxDp() {
        DisplayMetrics dm = new DisplayMetrics();
        m_Activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        return pxToDp(m_Activity, screenHeight);
    }

    private WebView newWebview() {
        DisplayMetrics dm = new DisplayMetrics();
        m_Activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        // Heights below 540 px are raised to 540 before the max height and the half-screen cap are
        // derived from them.
        if (screenHeight < 540) screenHeight = 540;

        PrivacyWebView view = new PrivacyWebView(m_Activity);

        // Max height is two thirds of the clamped screen height, for example 1280 px for a 1920 px
        // screen.
        view.setMaxHeight(Math.round(screenHeight * 2f / 3));
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                GLog.LogWarning("webview - shouldOverrideUrlLoading:" + request.getUrl());

                refreshDialog(true);
                // Returning false lets the WebView navigate itself; refreshDialog(true) only swaps
                // the buttons into back mode.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                GLog.LogWarning("webview - shouldInterceptRequest:" + uri);

                WebResourceResponse resp = convUriResp(m_Activity, uri);
                if (resp != null) return resp;
                // Requests that are not asset files fall through to the default handling, which
                // loads them normally.
                return super.shouldInterceptRequest(view, request);

            }
        });
        WebSettings ws = view.getSettings();
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setDefaultFixedFontSize(16);
        ws.setDefaultFontSize(16);
        ws.setTextZoom(100);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//单列布局
        ws.setLoadWithOverviewMode(true);//自适应屏幕
        ws.setAllowUniversalAccessFromFileURLs(true);
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setJavaScriptEnabled(false);
        ws.setDefaultTextEncodingName("utf-8");

        final float minDp;
        if (Utility.isLandscape(m_Activity)) {
            // Landscape takes 32 dp off the two-thirds height so the dialog leaves room on the
            // shorter screen.
            minDp = getMaxDp() * 2f / 3 - 32;
        } else {
            minDp = getMaxDp() * 2f / 3;
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(m_Activity, minDp)));
        // Starting value for the listener's restore height, taken from the dp minimum.
        lastHeight = Math.round(minDp);
        final int layoutScreenHeight = screenHeight;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Layout passes can arrive after the activity is gone; this return keeps them from
                // touching its views.
                if (m_Activity == null || m_Activity.isDestroyed()) return;

                int height = v.getHeight();
                int maxHeight = layoutScreenHeight / 2;

                GLog.Log(String.format("height:%d, maxHeight:%d", height, maxHeight));

                // Example in portrait at 1920 px and density 3: minDp is about 426.7, the view
                // starts at 1280 px, the cap is 960, so the first pass shrinks it to 960; the next
                // pass at 960 lies in range and is stored in lastHeight.
                if (height < minDp) {


                    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lastHeight));
                    v.requestLayout();
                } else if (height > maxHeight) {

                    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
                    v.requestLayout();
                } else {

                    lastHeight = height;
                }
            }
        });
        // Relative links in the markup resolve against the asset base, and the WebViewClient above
        // answers asset-style requests through convUriResp.
        view.loadDataWithBaseURL("file:///android_asset", lastContent, "text/html", "utf-8", null);

        return view;
    }

    /**
     * Switches the two buttons between back mode (enableBack true) and the normal confirm and deny
     * mode, rebinding the click handlers each time, because back mode replaces the positive
     * handler.
     */
    private void refreshDialog(final boolean enableBack) {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Button positiveButton = dialog.getPositiveButton();
                Button negativeButton = dialog.getNegativeButton();

                if (enableBack) {

                    //变为返回按钮
                    positiveButton.setText(R.string.privacy_back);
                    positiveButton.setVisibility(View.VISIBLE);


                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Going back rebuilds the WebView from lastContent instead of using
                            // WebView history, so the policy always reloads from its original
                            // markup.
                            if (addon instanceof WebView) {
                                ((WebView) addon).destroy();
                                addon = null;
                                addon = newWebview();
                                dialog.setContentView(addon);
                                refreshDialog(false);
                            } else if (addon instanceof TextView) {


                                ((TextView) addon).setText(fromHTML(lastContent));
                                refreshDialog(false);
                            }


                        }
                    });
                    // INVISIBLE keeps the deny button's space in the layout, so the button row
                    // does not shift while in back mode.
                    negativeButton.setVisibility(View.INVISIBLE);
                } else {

                    positiveButton.setText(lastConfirmText);
                    negativeButton.setText(lastDenyText);
                    positiveButton.setVisibility(View.VISIBLE);
                    negativeButton.setVisibility(View.VISIBLE);

                    // These handlers repeat the doShow ones, because back mode replaced the
                    // positive listener.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            setConfirm(m_Activity,true);
                            dialog.dismiss();
                            if (eventListener != null) {
                                eventListener.onConfirm();
                            }

                            dispose();

                        }
                    });
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            setConfirm(m_Activity,false);
                            dialog.dismiss();

                            if (eventListener != null) {
                                eventListener.onDeny();
                            }

                            dispose();

                        }
                    });
                }
            }
        });
    }

    private Spanned fromHTML(String str) {
        // Android N and later take an explicit mode; older versions only have the one-argument
        // form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT)
                : Html.fromHtml(str);
    }

    /**
     * KEY_PRIVACY_CONFIRM stores the last answer, and KEY_LAST_VER stores the version code it was
     * given for.
     */
    private static final String KEY_PRIVACY_CONFIRM="privacy_confirm";
    private static final String KEY_LAST_VER="privacy_last_ver";





    /**
     * Returns the activity's content view only when it is a FrameLayout, otherwise null.
     */
    public static FrameLayout getRootLayout(final Activity context) {
        ViewGroup root = getRootViewGroup(context);

        if (root instanceof FrameLayout) {
            return (FrameLayout) root;
        }
        return null;
    }



    /**
     * dp 转 px
     *
     * @param context 环境
     * @param dp      dp 值
     * @return px 值
     */
    public static int dpToPx(final Context context, final float dp) {
        // Rounds to the nearest pixel, for example 426.7 dp at density 3 gives 1280 px.
        return Math.round(dp * getScreenDensity(context));
    }

    /**
     * px 转 dp
     *
     * @param context 环境
     * @param pxValue px 大小
     * @return dp 大小
     */
    public static float pxToDp(final Context context, final float pxValue) {
        return pxValue / getScreenDensity(context);
    }

    /**
     * 获取屏幕像素密度比例
     *
     * @param context 环境
     * @return 像素密度比例
     */
    public static float getScreenDensity(final Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    public static ViewGroup getRootViewGroup(final Activity context) {
        // A null activity yields null instead of an exception.
        if (context == null) return null;
        View root = context.getWindow().findViewById(android.R.id.content);

        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }
        return null;
    }

    /**
     * Stores the answer and the current version code, so a deny is also recorded for this version.
     */
    private void setConfirm(final Activity context, boolean isConfirm){
        GlobalPreferences.put(context, KEY_PRIVACY_CONFIRM, isConfirm);
        GlobalPreferences.put(context, KEY_LAST_VER, Utility.getVersionCode(context));
    }

    /**
     * Confirmation counts only for the same version code; after any version change, or when
     * nothing was stored (version defaults to 0), the dialog shows again.
     */
    public static boolean isConfirmed(final Activity context) {
        boolean isConfirm = GlobalPreferences.getBoolean(context, KEY_PRIVACY_CONFIRM, false);
        boolean isVerConfirm = GlobalPreferences.getInt(context, KEY_LAST_VER, 0) == Utility.getVersionCode(context);
        return isConfirm && isVerConfirm;
    }

    public interface OnLinkClickListener {
        void onLinkClick(View view, String url);
    }

    /**
     * A clickable text span that hands its URL to the listener on click; with a null listener a
     * click does nothing.
     */
    public class CustomClickUrlSpan extends ClickableSpan {
        private String url;
        private OnLinkClickListener mListener;

        public CustomClickUrlSpan(String url, OnLinkClickListener listener) {
            this.url = url;
            this.mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (this.mListener != null) {
                this.mListener.onLinkClick(widget, this.url);
            }
        }
    }

    /**
     * Content to show, with isValid false meaning there is nothing to display.
     */
    public static class Content {
        public String result;
        public boolean isValid;
    }

    private static final String CONTENT_NAME = "privacy.txt";

    /**
     * A missing or empty privacy.txt gives invalid content with an empty result, which makes
     * doShow show nothing.
     */
    private static Content loadContent(final Activity context) {
        String content = GWCoreUtils.readTextFileFromAssets(context, CONTENT_NAME);
        Content c = new Content();
        if (TextUtils.isEmpty(content)) {
            c.isValid = false;
            c.result = "";

        } else {
            c.isValid = true;
            c.result = content;
        }
        return c;
    }

}
