/*
 * Login dialog offering email and password, a drop-down of saved visitor accounts, registration,
 * password recovery, and Twitter, Facebook and Google sign-in. Every successful path ends in the
 * callback field, which AccountLoginDialogBuilder sets before showing the dialog. Email login and
 * registration dismiss the dialog and forward the result. Social sign-in dismisses first and then
 * exchanges the returned uid through loginWithUid. The history popup and the two text fields share
 * state: picking a saved account fills both fields, and the text watchers keep the login button
 * enabled only while both inputs are long enough.
 */
package com.brimerex.haogames.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.internal.CallbackManagerImpl;
import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.bean.VisitorBean;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.core.account.SocialSdkHelper;
import com.brimerex.haogames.sdk.listener.SimpleTextWatcher;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.provider.VisitorProvider;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.util.List;

import org.json.JSONObject;

public class AccountLoginDialog extends BaseDialog {


    public AccountLoginDialog(Context context) {
        super(context);
    }

    /**
     * Taken from the Facebook SDK. It is passed as the type in loginWithUid, just as the Twitter
     * default request code is for Twitter and 1 is for Google.
     */
    public static final int LOGIN_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    private HistoryAccountPopup historyPopup;
    /**
     * Reloaded on each expand click, so the empty check uses the list as currently stored.
     */
    private List<VisitorBean> visitors;

    @Override
    protected boolean showLeftButton() {
        return false;
    }

    @Override
    protected boolean showServiceButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_account_login;
    }

    /**
     * Reads uid from the social SDK's JSON result and logs in through AccountPayManager, passing
     * type as the provider id. The dialog is already dismissed by then, so the outcome reaches
     * only callback. If the JSON has no uid, the error is printed and callback is never called.
     */
    private void loginWithUid(String result, int type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            AccountPayManager.loginThirdParty(jsonObject.getString("uid"), null, type, new OnActionCallback() {
                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    if (callback != null) callback.onFailure(e);
                }

                @Override
                public void onSuccess(String user) {
                    if (callback != null) callback.onSuccess(user);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupViews() {
        setDialogTitle(context.getString(R.string.account_login));
        final LinearLayout accountContainer = findViewById(R.id.ll_account_container);
        final Button btnLogin = findViewById(R.id.btn_login);
        final EditText etAccount = findViewById(R.id.et_account);
        final EditText etPassword = findViewById(R.id.et_password);
        final CheckedTextView tvEye = findViewById(R.id.tv_eye);
        visitors = VisitorProvider.getVisitors();
        // Prefills the fields from the first saved visitor, putting its salt into the password
        // field. The watchers are added later, so this setText does not update the button, and it
        // is enabled explicitly here.
        if (visitors != null && visitors.size() > 0) {
            etAccount.setText(visitors.get(0).account);
            etAccount.setSelection(etAccount.length());
            etPassword.setText(visitors.get(0).salt);
            btnLogin.setEnabled(true);
        } else {
            findViewById(R.id.iv_account_expand).setVisibility(View.GONE);
        }
        // Selecting a saved account fills both fields, and the watchers then set the button state.
        // When the popup's callback reports success, the fields are cleared and the expand arrow
        // is hidden.
        historyPopup = new HistoryAccountPopup.Builder(getContext()).setListener(new HistoryAccountPopup.OnAccountSelectListener() {
            @Override
            public void onAccountSelected(int position, VisitorBean visitorBean) {
                etAccount.setText(visitorBean.account);
                etPassword.setText(visitorBean.salt);
            }
        }).setCallback(new OnActionCallback() {
            @Override
            public void onSuccess(String result) {
                etAccount.setText("");
                etPassword.setText("");
                findViewById(R.id.iv_account_expand).setVisibility(View.GONE);
            }
        }).build();

        // The container has no width until it is laid out, so the width is set in a posted task;
        // the popup then matches the account row.
        accountContainer.post(new Runnable() {
            @Override
            public void run() {
                historyPopup.setWidth(accountContainer.getWidth());
            }
        });

        findViewById(R.id.iv_account_expand).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // Does nothing when no visitors are stored; otherwise toggles the popup below the
                // account row.
                visitors = VisitorProvider.getVisitors();
                if (visitors == null || visitors.size() == 0) {
                    return;
                }
                if (historyPopup.isShowing()) {
                    historyPopup.dismiss();
                } else {
                    historyPopup.setFocusable(true);
                    historyPopup.showAsDropDown(accountContainer);
                }
            }
        });

        tvEye.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // CheckedTextView does not toggle itself, so the state is flipped here; the
                // checked state shows the password as plain text. Setting the selection afterwards
                // keeps the cursor at the end.
                tvEye.setChecked(!tvEye.isChecked());
                if (tvEye.isChecked()) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.setSelection(etPassword.length());
            }
        });
        etAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                // Each watcher checks its own text and the other field's text. The button is
                // therefore enabled only while both reach Constants.minInputLength, whichever
                // field changed last.
                btnLogin.setEnabled(s.length() >= Constants.minInputLength && etPassword.getText().length() >= Constants.minInputLength);
            }
        });

        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                btnLogin.setEnabled(s.length() >= Constants.minInputLength && etAccount.getText().length() >= Constants.minInputLength);
            }
        });

        btnLogin.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // The account must pass ToastUtils.isEmail before any request is made; the
                // password is sent as typed.
                if (!ToastUtils.isEmail(etAccount.getText())) {
                    ToastUtils.showToast(context.getString(R.string.keep_email_rule));
                    return;
                }
                HaoGamesClient.getInstance().accountLogin(etAccount.getText().toString(), etPassword.getText().toString(), new OnActionCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Only a successful login closes the dialog. No failure handler is set
                        // here, so the dialog stays open on failure.
                        dismiss();
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });

        findViewById(R.id.text_register).setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View v) {
                // A registration success closes this dialog and forwards the result. A failure is
                // forwarded but leaves this dialog open.
                new RegisterDialog.Builder(context).setCallback(new OnActionCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismiss();
                        if (callback != null) callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        if (callback != null) callback.onFailure(e);
                    }
                }).show();
            }
        });

        findViewById(R.id.text_forget).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                new VerificationEmailDialog.Builder(v.getContext()).setTitle(context.getString(R.string.forget_password)).show();
            }
        });

        findViewById(R.id.iv_twitter).setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View v) {
                // The cast requires the dialog to be built with an Activity context. On failure
                // only the default handling runs, so callback is not told and the dialog stays
                // open.
                SocialSdkHelper.loginWithTwitter((Activity) context, new OnActionCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismiss();
                        loginWithUid(result, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }
                });
            }
        });

        findViewById(R.id.iv_facebook).setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View v) {
                // Same flow as Twitter, passing LOGIN_REQUEST_CODE as the provider type.
                SocialSdkHelper.loginWithFacebook((Activity) context, new OnActionCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismiss();
                        loginWithUid(result, LOGIN_REQUEST_CODE);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }
                });
            }
        });
        findViewById(R.id.iv_google).setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View v) {
                // Same flow again, with 1 as the provider type.
                SocialSdkHelper.loginWithGoogle((Activity) context, new OnActionCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismiss();
                        loginWithUid(result, 1);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }
                });
            }
        });
    }

    public static class AccountLoginDialogBuilder {
        private final Context context;
        private OnActionCallback callback;

        public AccountLoginDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Sets the dialog's callback directly before returning it, so a dialog only gets its
         * callback when made through create. Each show call builds a new dialog.
         */
        private AccountLoginDialog create() {
            AccountLoginDialog dialog = new AccountLoginDialog(context);
            dialog.callback = callback;
            return dialog;
        }

        public void show() {
            create().show();
        }

        public AccountLoginDialogBuilder setCallback(OnActionCallback callback) {
            this.callback = callback;
            return this;
        }
    }


}
