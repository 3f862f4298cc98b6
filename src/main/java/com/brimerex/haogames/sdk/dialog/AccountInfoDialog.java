/*
 * Dialog showing the signed-in account's email, the support contact email from the client config
 * and fixed working hours, with actions to change the email or the password. setupViews wires the
 * buttons and then calls loadUserInfo, which fetches the user asynchronously into user. Until that
 * fetch returns, user is null, so the password change does nothing and an email change skips the
 * saved-visitor update. Every dismissal, whether from the confirm button or after a successful
 * email change, goes through the dismiss override and notifies the listener given at construction.
 */
package com.brimerex.haogames.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.bean.UserBean;
import com.brimerex.haogames.sdk.bean.VisitorBean;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.provider.VisitorProvider;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import java.util.List;

public class AccountInfoDialog extends BaseDialog {

    /**
     * May be null, in which case a dismissal notifies no one.
     */
    private final DialogInterface.OnDismissListener dismissListener;
    private TextView accountText;
    private TextView emailText;
    private TextView workTimeText;
    /**
     * Set only by the fetch in loadUserInfo. Its email is the old address, used to find the
     * matching saved visitor after an email change.
     */
    private UserBean user;

    public AccountInfoDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        super(context);
        this.dismissListener = dismissListener;
    }

    @Override
    protected boolean showLeftButton() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_account_info;
    }

    @Override
    public void setupViews() {
        setDialogTitle(context.getString(R.string.account_info));

        accountText = findViewById(R.id.tv_account);
        emailText = findViewById(R.id.tv_email_address);
        workTimeText = findViewById(R.id.tv_work_time);

        findViewById(R.id.tv_change_email).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // Login is checked when the button is clicked, not when the dialog opens.
                if (!UserProvider.isLoggedIn()) {
                    ToastUtils.showToast(R.string.please_login);
                    return;
                }
                new ModifyEmailDialog.Builder(context).setCallback(new OnActionCallback() {
                    @Override
                    public void onSuccess(String result) {
                        accountText.setText(context.getString(R.string.hao_account, result));
                        // 修改游客列表
                        List<VisitorBean> visitorBeans = VisitorProvider.getVisitors();
                        // The saved visitor whose account equals the old email is removed and
                        // saved again under the new address, so the login history shows the new
                        // email. Only the first match is changed.
                        if (user != null && !TextUtils.isEmpty(user.email) && visitorBeans != null && visitorBeans.size() > 0) {
                            for (int i = 0; i < visitorBeans.size(); i++) {
                                VisitorBean visitorBean = visitorBeans.get(i);
                                if (user.email.equals(visitorBean.account)) {
                                    VisitorProvider.removeVisitor(visitorBean);
                                    visitorBean.account = result;
                                    VisitorProvider.saveVisitor(visitorBean);
                                    break;
                                }
                            }
                        }
                        // The client's account callback, if one is registered, hears of the change
                        // before this dialog closes.
                        if (HaoGamesClient.getInstance().getAccountCallback() != null) {
                            HaoGamesClient.getInstance().getAccountCallback().onChange();
                        }
                        dismiss();
                    }
                }).show();
            }
        });

        findViewById(R.id.tv_change_password).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                if (!UserProvider.isLoggedIn()) {
                    ToastUtils.showToast(R.string.please_login);
                    return;
                }
                if (user != null) {
                    // Opens the password dialog in change mode for the current account's email.
                    new ModifyPasswordDialog.Builder(context).setChangeMode(true).setAccount(user.email).show();
                }
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                dismiss();
            }
        });
        loadUserInfo();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    private void loadUserInfo() {
        if (HaoGamesClient.getInstance().getConfig() != null) {
            emailText.setText(context.getString(R.string.email_address, HaoGamesClient.getInstance().getConfig().contact_email));
        }
        // The working hours are a fixed string, not read from the config.
        workTimeText.setText(context.getString(R.string.work_time, "08：00am-18：00pm"));
        // Runs asynchronously: the account text is filled in when the response arrives and stays
        // unset if the fetch never succeeds.
        AccountPayManager.fetchUserInfo(new OnActionCallback() {
            @Override
            public void onSuccess(String result) {
                user = new Gson().fromJson(result, UserBean.class);
                accountText.setText(context.getString(R.string.hao_account, user.email));
            }
        }, false);
    }
}
