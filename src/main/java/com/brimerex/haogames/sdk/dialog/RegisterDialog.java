/*
 * Collects an account and a password, enables Register only when both reach
 * Constants.minInputLength, and on tap checks that the account is an email before calling the
 * client's accountRegister. On success the dialog closes and the username goes to the callback set
 * by the Builder; on failure the callback receives the exception. An eye toggle switches password
 * masking, and two links each open a WebHandlerDialog page over this one. show and dismiss report
 * code 2 to the client's dialog callback.
 */
package com.brimerex.haogames.sdk.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.listener.SimpleTextWatcher;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.brimerex.haogames.sdk.widget.HaoButton;

public class RegisterDialog extends BaseDialog {

    public RegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean showLeftButton() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_account_register;
    }

    @Override
    protected void setupViews() {
        setDialogTitle(context.getString(R.string.register));

        /*
         * input
         * */
        final EditText account = findViewById(R.id.et_account);

        final EditText password = findViewById(R.id.et_password);

        final CheckedTextView eyeToggle = findViewById(R.id.tv_eye);

        final HaoButton button = findViewById(R.id.btn_register);
        account.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable ed) {
                // Enabled only when both fields hold at least Constants.minInputLength characters;
                // the password watcher applies the same rule from the other side, so change both
                // together.
                button.setEnabled(ed.length() >= Constants.minInputLength && !TextUtils.isEmpty(password.getText()) && password.getText().length() >= Constants.minInputLength);
            }
        });

        password.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable ed) {
                // Same rule as the account watcher, seen from the password side: if the minimum
                // were 6, an account of "abcdef" with a password of "abc" keeps the button
                // disabled until the password reaches 6 characters.
                button.setEnabled(ed.length() >= Constants.minInputLength && !TextUtils.isEmpty(account.getText()) && account.getText().length() >= Constants.minInputLength);
            }
        });

        eyeToggle.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // Checked means clear text: HideReturnsTransformationMethod shows the characters,
                // and PasswordTransformationMethod masks them.
                eyeToggle.setChecked(!eyeToggle.isChecked());
                if (eyeToggle.isChecked()) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character, so typing continues at the end after
                // the display switch.
                password.setSelection(password.length());
            }
        });
        button.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // The length rule was already enforced through the enabled state; only the email
                // format is checked here. An invalid address shows a toast and sends no request.
                if (!ToastUtils.isEmail(account.getText())) {
                    ToastUtils.showToast(context.getString(R.string.keep_email_rule));
                } else {
                    HaoGamesClient.getInstance().accountRegister(account.getText().toString(),
                            password.getText().toString(), new OnActionCallback() {
                                @Override
                                public void onSuccess(String username) {
                                    // Dismisses before calling back, so onDismiss(2) is reported
                                    // before the caller sees the username.
                                    dismiss();
                                    if (callback != null) callback.onSuccess(username);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // The callback's base failure handling runs first, then the
                                    // exception is passed on to the caller's callback.
                                    super.onFailure(e);
                                    if (callback != null) callback.onFailure(e);
                                }
                            });
                }
            }
        });

        findViewById(R.id.tv_registration).setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View view) {
                // Opens a separate dialog on top of this one; the register dialog stays open
                // underneath.
                new WebHandlerDialog.Builder(view.getContext())
                        .setUrl("https://www.sdkvendor.example/wap/sdk/conditions.html")
                        .show();
            }
        });

        findViewById(R.id.tv_privacy).setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View view) {
                new WebHandlerDialog.Builder(view.getContext())
                        .setUrl("https://www.sdkvendor.example/wap/sdk/privacy.html ")
                        .show();
            }
        });
    }

    @Override
    protected boolean showRightButton() {
        return false;
    }

    @Override
    public void show() {
        super.show();
        if (HaoGamesClient.getInstance().getDialogCallback() != null)
            HaoGamesClient.getInstance().getDialogCallback().onShow(2);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (HaoGamesClient.getInstance().getDialogCallback() != null)
            HaoGamesClient.getInstance().getDialogCallback().onDismiss(2);
    }

    public static class Builder {
        private final Context context;
        private OnActionCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(OnActionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * build is private, so show is the only way to get a dialog, and each call creates a new
         * one.
         */
        private RegisterDialog build() {
            RegisterDialog dialog = new RegisterDialog(context);
            dialog.callback = callback;
            return dialog;
        }

        public void show() {
            build().show();
        }
    }
}
