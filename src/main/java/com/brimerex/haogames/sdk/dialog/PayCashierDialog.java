/*
 * Shows a checkout dialog that displays an order's subject and amount from a string map, shows or
 * hides the payment-method rows listed in the client config, and reports the tapped method to a
 * listener. The Builder assigns the listener and map to a new dialog before it is shown, and
 * setupViews reads both. Each of the three method taps calls the listener, logs a social event and
 * dismisses. show and dismiss report code 7 to the client's dialog callback. A shared flag in
 * Constants lets the next window focus gain hide the dialog and close it one second later.
 */
package com.brimerex.haogames.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.account.SocialSdkHelper;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.HaoPayType;
import com.brimerex.haogames.sdk.utils.Logger;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

public class PayCashierDialog extends BaseDialog {
    private PayTypeListener payTypeListener;
    /**
     * Optional order data read only in setupViews; when it is null, neither the goods text nor the
     * amount text is set.
     */
    private Map<String, String> payInfo;

    public PayCashierDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean showLeftButton() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay_cashier;
    }

    @Override
    protected void setupViews() {
        setDialogTitle(context.getString(R.string.payment_amount));
        if (payInfo != null) {
            if (payInfo.containsKey("subject"))
                ((TextView) findViewById(R.id.text_goods_info)).setText(payInfo.get("subject"));
            if (payInfo.containsKey("amount")) {
                String amount = payInfo.get("amount");
                // A numeric amount is treated as cents: "1999" becomes 1999 / 100. = 19.99 and
                // shows as "$ 19.99", and "100" shows as "$ 1.0". Dividing by the double literal
                // avoids integer division. A non-numeric string is shown unchanged after "$ ".
                if (ToastUtils.isNumeric(amount)) {
                    double charge = Integer.parseInt(amount) / 100.;
                    ((TextView) findViewById(R.id.text_amount)).setText("$ " + charge);
                } else
                    ((TextView) findViewById(R.id.text_amount)).setText("$ " + amount);
            }
        }

        // Any exception while reading the config is caught and printed, so the dialog still opens
        // with the rows as the layout defines them.
        try {
            ArrayList<String> openpaytype = HaoGamesClient.getInstance().getConfig().openpaytype;
            Logger.logInfo("openpaytype======" + openpaytype);
            // A null or empty list changes no row, leaving the layout's default visibility.
            if (openpaytype != null && openpaytype.size() > 0) {
                // Each row is matched independently by exact string: a list of ["google"] shows
                // only the Google row and hides the PayPal and MyCard rows.
                if (openpaytype.contains("paypal")) {
                    findViewById(R.id.ll_paypal_rootView).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_paypal_rootView).setVisibility(View.GONE);
                }
                if (openpaytype.contains("google")) {
                    findViewById(R.id.ll_google_rootView).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_google_rootView).setVisibility(View.GONE);
                }
                if (openpaytype.contains("mycard")) {
                    findViewById(R.id.ll_mycard_rootView).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_mycard_rootView).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.ll_paypal).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View view) {
                // The listener runs before dismiss, so it receives the choice while the dialog is
                // still showing.
                if (payTypeListener != null) payTypeListener.onPayTypeSelected(HaoPayType.PAYPAL);
                SocialSdkHelper.logEvent("Checkout-Paypal");
                dismiss();
            }
        });

        findViewById(R.id.ll_googlepay).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View view) {
                if (payTypeListener != null)
                    payTypeListener.onPayTypeSelected(HaoPayType.GOOGLEPAY);
                SocialSdkHelper.logEvent("Checkout-GooglePay");
                dismiss();
            }
        });

        findViewById(R.id.ll_mycard).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View view) {
                if (payTypeListener != null)
                    payTypeListener.onPayTypeSelected(HaoPayType.MYCARD);
                // Here dismiss runs before the event is logged, so onDismiss(7) is reported first;
                // the other two methods log before dismissing.
                dismiss();
                SocialSdkHelper.logEvent("Checkout-MyCard");
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The base dialog closes first, then the callback receives the same code that show
        // reports.
        if (HaoGamesClient.getInstance().getDialogCallback() != null)
            HaoGamesClient.getInstance().getDialogCallback().onDismiss(7);
    }

    @Override
    public void hide() {
        // hide makes the dialog invisible at once, and the posted runnable calls dismiss 1000 ms
        // later, which sends the dismiss callback.
        super.hide();
        findViewById(R.id.container).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hideCashierOnFocus is cleared on the first gained focus, so this hide runs once per set
        // of the flag.
        if (Constants.hideCashierOnFocus && hasFocus) {
            Constants.hideCashierOnFocus = false;
            hide();
        }
    }

    @Override
    public void show() {
        super.show();
        if (HaoGamesClient.getInstance().getDialogCallback() != null)
            HaoGamesClient.getInstance().getDialogCallback().onShow(7);
    }

    public static class Builder {
        private final Context context;
        private PayTypeListener payTypeListener;
        /*
         * keys: subject, amount
         * */
        private Map<String, String> payInfo;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Optional; when it is null, taps still log and dismiss but report no choice.
         */
        public Builder setPayTypeListener(PayTypeListener payTypeListener) {
            this.payTypeListener = payTypeListener;
            return this;
        }

        public Builder setPayInfo(Map<String, String> payInfo) {
            this.payInfo = payInfo;
            return this;
        }

        public PayCashierDialog build() {
            PayCashierDialog dialog = new PayCashierDialog(context);
            dialog.payInfo = payInfo;
            dialog.payTypeListener = payTypeListener;
            return dialog;
        }

        /**
         * Each call builds a new dialog, so calling show twice opens two dialogs.
         */
        public void show() {
            build().show();
        }
    }

    public interface PayTypeListener {
        /**
         * Called on a tap with the chosen method, before the dialog dismisses.
         */
        void onPayTypeSelected(HaoPayType payType);
    }

}
