/*
 * Collects a new password twice and submits it through AccountPayManager.updatePassword, together
 * with the account and verify token given to the Builder. The Builder copies its settings into a
 * new dialog before showing it, so changeMode, account and verifyToken are in place when onCreate
 * calls setupViews. The title depends on changeMode, which defaults to true in the Builder.
 * Confirm is enabled once both fields are long enough, and the password is submitted only when the
 * two fields match. On success the inherited callback gets onSuccess(null) and the dialog closes.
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
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.listener.ResultCallback;
import com.brimerex.haogames.sdk.listener.SimpleTextWatcher;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.brimerex.haogames.sdk.widget.HaoButton;

public class ModifyPasswordDialog extends BaseDialog {
    /**
     * Chooses the title: true for change password, false for forgot password.
     */
    private boolean changeMode;
    private String account;
    private String verifyToken;

    private OnActionCallback resultCallback;

    public ModifyPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean showLeftButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_modify_password;
    }

    @Override
    protected void setupViews() {
        setDialogTitle(context.getString(changeMode ? R.string.change_password :
                R.string.forget_password));
        final EditText pwdFirst = findViewById(R.id.et_pwd_first);
        final EditText pwdSecond = findViewById(R.id.et_pwd_second);
        final CheckedTextView eyeFirst = findViewById(R.id.tv_eye_first);
        final CheckedTextView eyeSecond = findViewById(R.id.tv_eye_second);
        final HaoButton confirm = findViewById(R.id.btn_confirm);
        // Replaces BaseDialog's right-button listener with one that dismisses and then calls
        // resultCallback.onSuccess(null) when that field is set; showRightButton hides this
        // button.
        setRightClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                dismiss();
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }
        });

        // Both watchers require both fields to reach minInputLength before confirm is
        // enabled.
        pwdFirst.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                confirm.setEnabled(s.length() >= Constants.minInputLength && pwdSecond.getText().length() >= Constants.minInputLength);
            }
        });

        pwdSecond.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                confirm.setEnabled(s.length() >= Constants.minInputLength && pwdFirst.getText().length() >= Constants.minInputLength);
            }
        });

        eyeFirst.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // Checked reveals the first password field and unchecked masks it; the cursor is
                // moved to the end because the text is redrawn.
                eyeFirst.setChecked(!eyeFirst.isChecked());
                pwdFirst.setTransformationMethod(eyeFirst.isChecked() ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                pwdFirst.setSelection(pwdFirst.length());
            }
        });
        eyeSecond.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // The same toggle for the second password field.
                eyeSecond.setChecked(!eyeSecond.isChecked());
                pwdSecond.setTransformationMethod(eyeSecond.isChecked() ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                pwdSecond.setSelection(pwdSecond.length());
            }
        });

        confirm.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // TextUtils.equals compares the characters of the two Editables. "abc123" typed
                // twice passes, while "abc123" and "abc124" show the mismatch toast and nothing is
                // sent.
                if (!TextUtils.equals(pwdFirst.getText(), pwdSecond.getText())) {
                    ToastUtils.showToast(context.getString(R.string.keep_the_same_password));
                    return;
                }

                // account and verifyToken go through as set on the Builder and may be null.
                AccountPayManager.updatePassword(account, verifyToken, pwdFirst.getText().toString(),
                        new ResultCallback<Object>() {
                            // Only success is handled here; errors go to ResultCallback's
                            // inherited onError and the dialog stays open.
                            @Override
                            public void onSuccess(Object o) {
                                ToastUtils.showToast(R.string.modify_password_success_tips);

                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                                dismiss();
                            }
                        });
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OnActionCallback resultCallback;
        private OnActionCallback callback;
        private String account;
        /**
         * Defaults to change mode; setChangeMode(false) switches the title to forgot password.
         */
        private boolean changeMode = true;
        private String verifyToken;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Private, so a dialog is created only inside show(), with every field copied before
         * show() triggers onCreate and setupViews reads them.
         */
        private ModifyPasswordDialog build() {
            ModifyPasswordDialog dialog = new ModifyPasswordDialog(context);
            dialog.account = account;
            dialog.verifyToken = verifyToken;
            dialog.changeMode = changeMode;
            dialog.callback = callback;
            dialog.resultCallback = resultCallback;
            return dialog;
        }

        public Builder setCallback(OnActionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setChangeMode(boolean changeMode) {
            this.changeMode = changeMode;
            return this;
        }

        public void show() {
            build().show();
        }

        public Builder setVerifyToken(String verifyToken) {
            this.verifyToken = verifyToken;
            return this;
        }
    }

    /**
     * Every close path runs this, including the left button and the success handler, and the
     * client's dialog callback gets code 5.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (HaoGamesClient.getInstance().getDialogCallback() != null) {
            HaoGamesClient.getInstance().getDialogCallback().onDismiss(5);
        }
    }

    /**
     * After the window is shown, the client's dialog callback receives the same code 5.
     */
    @Override
    public void show() {
        super.show();
        if (HaoGamesClient.getInstance().getDialogCallback() != null) {
            HaoGamesClient.getInstance().getDialogCallback().onShow(5);
        }
    }

    /**
     * Hides the right button, so in the title bar only the left button closes the dialog.
     */
    @Override
    protected boolean showRightButton() {
        return false;
    }
}
