/*
 * Verifies an email address by sending a code to it and checking the code the user types, then
 * opens ModifyPasswordDialog for that account. Send checks the email format, calls
 * AccountPayManager.sendEmailCode, and uses the timer ticks to show a countdown on the disabled
 * Send view until onFinish restores it. Confirm is enabled from four code characters and calls
 * checkMobileVerCode with the email and the code. On success this dialog closes and the next one
 * receives the account, the code as verify token, and this dialog's callback. show and dismiss
 * report 4 when emailMode is set, otherwise 3.
 */
package com.brimerex.haogames.sdk.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.listener.ResultCallback;
import com.brimerex.haogames.sdk.listener.SimpleTextWatcher;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.listener.TimerCallback;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.brimerex.haogames.sdk.widget.HaoButton;

public class VerificationEmailDialog extends BaseDialog {
    private String title, confirmText;
    /**
     * emailMode only picks the code that show and dismiss report to the dialog callback.
     */
    private boolean emailMode;

    public VerificationEmailDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean showLeftButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_verification_email;
    }

    @Override
    protected void setupViews() {
        setDialogTitle(title);

        final EditText emailInput = findViewById(R.id.et_email);
        final TextView sendView = findViewById(R.id.tv_send);
        final EditText codeInput = findViewById(R.id.et_code);
        final HaoButton button = findViewById(R.id.btn_confirm);


        // A null or empty confirmText keeps the button label from the layout.
        if (confirmText != null && !TextUtils.isEmpty(confirmText)) {
            button.setText(confirmText);
        }

        sendView.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View view) {
                // The format is checked before any request; an invalid address shows a toast and
                // returns without starting the countdown.
                if (!ToastUtils.isEmail(emailInput.getText().toString())) {
                    ToastUtils.showToast(context.getString(R.string.keep_email_rule));
                    return;
                }
                AccountPayManager.sendEmailCode(emailInput.getText().toString(),
                        new TimerCallback() {
                            @Override
                            public void onStart() {
                                // The dialog stays open for the code, the countdown and Confirm.
                            }

                            @Override
                            public void onTick(long leftTime) {
                                // Each tick disables Send again and shows the remaining value with
                                // an "s" suffix, so 42 becomes "42s".
                                sendView.setEnabled(false);
                                sendView.setText(leftTime + "s");
                            }

                            @Override
                            public void onFinish() {
                                // Re-enables Send and restores its label, so the user can request
                                // another code.
                                sendView.setEnabled(true);
                                sendView.setText(context.getString(R.string.send));
                            }
                        });
            }
        });

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable ed) {
                // Four or more characters enable Confirm: "123" keeps it disabled and "1234"
                // enables it.
                button.setEnabled(ed.length() >= 4);
            }
        });

        button.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // Only onSuccess is overridden, so failures are handled by ResultCallback's own
                // behavior and the dialog stays open.
                AccountPayManager.checkMobileVerCode(emailInput.getText().toString(),
                        codeInput.getText().toString(), new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                // This dialog is dismissed before the next one opens; the input
                                // views still hold their text, so the reads below still see the
                                // entered email and code.
                                dismiss();
                                new ModifyPasswordDialog.Builder(context)
                                        .setAccount(emailInput.getText().toString())
                                        .setVerifyToken(codeInput.getText().toString())
                                        .setCallback(callback)
                                        .show();
                            }
                        });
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
            HaoGamesClient.getInstance().getDialogCallback().onShow(emailMode ? 4 : 3);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (HaoGamesClient.getInstance().getDialogCallback() != null)
            HaoGamesClient.getInstance().getDialogCallback().onDismiss(emailMode ? 4 : 3);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String confirmText;
        private boolean emailMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * build is private and show is the only entry point, creating a new dialog on each call.
         */
        private VerificationEmailDialog build() {
            VerificationEmailDialog dialog = new VerificationEmailDialog(context);
            dialog.title = title;
            dialog.confirmText = confirmText;
            dialog.emailMode = emailMode;

            return dialog;
        }


        public void show() {
            build().show();
        }
    }
}
