/*
 * Shows the SDK's customer service contact details inside the BaseDialog frame: setupViews sets
 * the title, finds the work-time and email views in its layout and fills them from the client
 * config.
 */
package com.brimerex.haogames.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.core.HaoConfig;
import com.brimerex.haogames.sdk.core.HaoGamesClient;

public class CustomerServiceDialog extends BaseDialog {
    public CustomerServiceDialog(Context context) {
        super(context);
    }

    @SuppressLint("SetTextI18n")
    private void fillContactInfo() {
        // The email view keeps the text from the layout when there is no config or when its
        // contact_email is empty.
        HaoConfig config = HaoGamesClient.getInstance().getConfig();
        if (config != null) {
            String mail = config.contact_email;
            if (!TextUtils.isEmpty(mail)) {
                emailText.setText(mail);
            }
        }
        // The work hours are a fixed string and are not read from the config.
        workTimeText.setText("08：00am-18：00pm");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_customer_service;
    }

    private TextView workTimeText;
    private TextView emailText;

    @Override
    protected void setupViews() {
        setDialogTitle(context.getString(R.string.customer_service));

        workTimeText = findViewById(R.id.tv_work_time);
        emailText = findViewById(R.id.tv_email_address);

        fillContactInfo();
    }

    @Override
    protected boolean showRightButton() {
        return true;
    }
}
