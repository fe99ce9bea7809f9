/*
 * Shows a dialog listing the enabled payment methods and reports the outcome through
 * GCallbackHandler callbacks. A row click sends the chosen request type to event_ok. The cancel
 * button, an outside touch, or having no enabled method sends REQUEST_TYPE_NONE to event_cancel.
 * The three listeners share mPaymentMethodDialogClicked, so the dismiss listener reports a cancel
 * only if neither a row nor the button already reported. The title and button text are picked by
 * locale country in the constructor, before createPaymentMethodDialog runs.
 */
package com.brineria.channel_pujia8.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brineria.channel_pujia8.payment.GCallbackHandler;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.Locale;

public class UIPaymentDialog {
    UIPayListAdapter adapter;
    private boolean mPaymentMethodDialogClicked = false;
    private boolean mEnableAlipay = false, mEnableWxpay = false, mEnablePaypal = false;
    String vTitle = "", vCancelBtn = "CANCEL";
    /**
     * Holds the last chosen request type; it stays REQUEST_TYPE_NONE until a row is clicked.
     */
    int CurrentPayMethod = UIPayListAdapter.REQUEST_TYPE_NONE;

    public UIPaymentDialog(boolean alipay, boolean wxpay){
        mEnableAlipay = alipay;
        mEnableWxpay = wxpay;

        Locale loc = GWCoreUtils.getSystemLanguage();
        if (loc.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            vTitle = "请选择支付方式";
            vCancelBtn = "返回";
        }
        else if (loc.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
            vTitle = "請選擇支付方式";
            vCancelBtn = "返回";
        }
        else if (loc.getCountry().equals("HK")) {
            vTitle = "請選擇支付方式";
            vCancelBtn = "返回";
        }
        else if (loc.getCountry().equals("MO")) {
            vTitle = "請選擇支付方式";
            vCancelBtn = "返回";
        }
        else if (loc.getCountry().equals(Locale.TAIWAN.getCountry())) {
            vTitle = "請選擇支付方式";
            vCancelBtn = "返回";
        }
        else {
            vTitle = "Choose payment method";
            vCancelBtn = "CANCEL";
        }
    }

    public void createPaymentMethodDialog(final Activity activity, final GCallbackHandler event_ok, final GCallbackHandler event_cancel, final GCallbackHandler OnDialogDismissCallback) {
        // Reset so that a second call on the same instance does not inherit the previous dialog's
        // click state.
        mPaymentMethodDialogClicked=false;
        adapter = new UIPayListAdapter(activity,mEnableAlipay,mEnableWxpay);
        int numUserPaymethods = adapter.getCount();
        // When both flags are false, event_cancel gets REQUEST_TYPE_NONE, no dialog appears, and
        // OnDialogDismissCallback is not called.
        if (numUserPaymethods == 0){
            if (event_cancel!=null)
                event_cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE); // PayMethod UNKNOWN
            return;
        }

        final MaterialDialog dialog = new MaterialDialog(activity).setTitle(vTitle);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismiss() so that the dismiss listener sees the click and does not
                // also fire event_cancel.
                mPaymentMethodDialogClicked=true;
                // The position is resolved while the adapter still exists, since it is cleared to
                // null just after.
                CurrentPayMethod = adapter.getItemPaymentMethod(position);

                dialog.dismiss();
                if (event_ok!=null) {
                    event_ok.Execute(CurrentPayMethod);
                }

                adapter = null;
            }
        });
        dialog.setNegativeButton(vCancelBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set and the cancel reported before dismissing, so the dismiss
                // listener skips its own cancel report.
                mPaymentMethodDialogClicked=true;
                if(event_cancel!=null) event_cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE); // PayMethod UNKNOWN
                dialog.dismiss();
                adapter = null;
            }
        });
        // A touch outside the dialog dismisses it without any click, so the cancel is reported
        // only by the dismiss listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("").setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This branch reports a cancel only for dismissals that came from neither a row
                // nor the cancel button.
                if (!mPaymentMethodDialogClicked) {
                    mPaymentMethodDialogClicked=true;
                    if (event_cancel!=null)
                        event_cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE); // PayMethod UNKNOWN
                }
                dialogInterface.dismiss();

                // Runs on every dismissal, whatever caused it, and has no null check, so callers
                // must pass a non-null handler.
                OnDialogDismissCallback.Execute(UIPayListAdapter.REQUEST_TYPE_NONE); // PayMethod UNKNOWN
                adapter = null;
            }
        }).setContentView(listView);
        dialog.show();
    }
}
