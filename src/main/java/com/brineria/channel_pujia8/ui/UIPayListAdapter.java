/*
 * Supplies the rows of a payment-method list. The constructor fills two parallel lists, display
 * keys and request-type IDs, with Alipay and then WeChat Pay for whichever flags are true. getView
 * turns a position into its ID, then picks the icon and a label localized by the system locale's
 * country. Callers use getItemPaymentMethod to map a clicked position back to a request type.
 */
package com.brineria.channel_pujia8.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.channel_pujia8.R;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UIPayListAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mCurrentTexts;
    private List<Integer> mCurrentPaymentmethod;
    private boolean mActiveAlipay = true, mActiveWxpay = true;
    final String[] mPaymethodArr = { "ALIPAY", "WXPAY"};
    /**
     * Both arrays are indexed by request type, so ALIPAY (0) and WXPAY (1) pick matching entries;
     * PAYPAL (2) has no entry in either.
     */
    final int[] mPaymethodIDArr = { REQUEST_TYPE_ALIPAY, REQUEST_TYPE_WXPAY};
    public static final int REQUEST_TYPE_NONE    = -1;
    public static final int REQUEST_TYPE_ALIPAY  = 0;
    public static final int REQUEST_TYPE_WXPAY   = 1;
    public static final int REQUEST_TYPE_PAYPAL  = 2;

    /**
     * Only the locale's country is compared. Simplified Chinese matches "CN", while
     * TRADITIONAL_CHINESE ("TW"), HK and MO share the traditional labels. Any index other than the
     * three known types yields "NONE".
     */
    private String getPaymentBtnItemLocalized(int index) {
        Locale loc = GWCoreUtils.getSystemLanguage();
        if (loc.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            if (index == REQUEST_TYPE_ALIPAY) return "支付宝";
            else if (index == REQUEST_TYPE_WXPAY) return "微信支付";
            else if (index == REQUEST_TYPE_PAYPAL) return "PAYPAL";
            else { return "NONE"; }
        }
        else if (loc.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry()) ||
                 loc.getCountry().equals("HK") || loc.getCountry().equals("MO")) {
            if (index == REQUEST_TYPE_ALIPAY) return "支付寶";
            else if (index == REQUEST_TYPE_WXPAY) return "微信支付";
            else if (index == REQUEST_TYPE_PAYPAL) return "PAYPAL";
            else { return "NONE"; }
        }
        else {
            if (index == REQUEST_TYPE_ALIPAY) return "ALIPAY";
            else if (index == REQUEST_TYPE_WXPAY) return "WECHAT PAY";
            else if (index == REQUEST_TYPE_PAYPAL) return "PAYPAL";
            else { return "NONE"; }
        }
    }

    public UIPayListAdapter(Context context,boolean alipay, boolean wxpay){
        mContext = context;
        mActiveAlipay = alipay;
        mActiveWxpay = wxpay;

        // Position i in both lists refers to the same method; with alipay false and wxpay true,
        // position 0 holds "WXPAY" with ID 1.
        mCurrentTexts = new ArrayList<>();
        mCurrentPaymentmethod = new ArrayList<>();
        if (alipay) {
            mCurrentTexts.add(mPaymethodArr[REQUEST_TYPE_ALIPAY]);
            mCurrentPaymentmethod.add(mPaymethodIDArr[REQUEST_TYPE_ALIPAY]);
        }
        if (wxpay) {
            mCurrentTexts.add(mPaymethodArr[REQUEST_TYPE_WXPAY]);
            mCurrentPaymentmethod.add(mPaymethodIDArr[REQUEST_TYPE_WXPAY]);
        }
    }

    @Override
    public int getCount() {
        // With both flags false the lists are already empty, so either branch yields 0.
        if (mActiveAlipay == false && mActiveWxpay == false) {
            return 0;
        } else {
            return mCurrentTexts.size();
        }
    }
    @Override
    public Object getItem(int i) {
        return mCurrentTexts.get(i);
    }
    @Override
    public long getItemId(int i) {

        // The row ID is simply the position.
        return i;
    }

    public int getItemPaymentMethod(int i){
        return mCurrentPaymentmethod.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The recycled view argument is not used, so each call inflates a new row with no parent.
        View v = LayoutInflater.from(mContext).inflate(R.layout.paylayout, null);
        ImageView iv = v.findViewById(R.id.list_item_icon);
        TextView tv = v.findViewById(R.id.list_item_info);
        // Any ID other than Alipay or WeChat Pay leaves the layout's default icon.
        if (getItemPaymentMethod(i) == REQUEST_TYPE_ALIPAY)
            iv.setImageResource(R.drawable.g_icon_alipay);
        else if (getItemPaymentMethod(i) == REQUEST_TYPE_WXPAY)
            iv.setImageResource(R.drawable.g_icon_wxpay);
        // The label is derived from the method ID, not from mCurrentTexts, so getItem returns the
        // untranslated key while the row shows the localized text.
        final String item = getPaymentBtnItemLocalized(getItemPaymentMethod(i));
        tv.setText(item);
        tv.setTextColor(Color.BLACK);
        return v;
    }
}
