/*
 * Changes the account email: the user enters the account password and the new email, and both are
 * sent through AccountPayManager.bindEmail. The confirm button is enabled only while both fields
 * pass the checks in the text watchers. On success the dialog reports the new email to the
 * inherited callback and closes; on error it reports the ServerException and stays open. Callers
 * create it through the Builder, and show and dismiss also notify the client's dialog callback.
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
import com.brimerex.haogames.sdk.core.ServerException;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.listener.ResultCallback;
import com.brimerex.haogames.sdk.listener.SimpleTextWatcher;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.brimerex.haogames.sdk.widget.HaoButton;

public class ModifyEmailDialog extends BaseDialog {
    private OnActionCallback changeCallback;

    public ModifyEmailDialog(Context context) {
        super(context);
    }

    /**
     * Shows the left button, which BaseDialog wires to dismiss.
     */
    @Override
    protected boolean showLeftButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_modify_email;
    }

    @Override
    protected void setupViews() {
        setDialogTitle(context.getString(R.string.change_email));

        final EditText pwdEdit = findViewById(R.id.et_password);
        final EditText emailEdit = findViewById(R.id.et_email);

        final CheckedTextView eyeFirst = findViewById(R.id.tv_eye_first);
        final CheckedTextView eyeSecond = findViewById(R.id.tv_eye_second);

        final HaoButton confirm = findViewById(R.id.btn_confirm);
        // Replaces BaseDialog's right-button listener with one that dismisses and then calls
        // changeCallback.onSuccess(null) when that field is set.
        setRightClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                dismiss();
                if (changeCallback != null) {
                    changeCallback.onSuccess(null);
                }
            }
        });

        // Both watchers test both fields, so editing either one re-evaluates confirm. It needs a
        // password of at least minInputLength and a valid email.
        pwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                confirm.setEnabled(s.length() >= Constants.minInputLength &&
                        ToastUtils.isEmail(emailEdit.getText().toString()));
            }
        });

        emailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                confirm.setEnabled(ToastUtils.isEmail(s.toString()) &&
                        pwdEdit.getText().length() >= Constants.minInputLength);
            }
        });

        eyeFirst.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // Checked shows the typed password as plain text; unchecked masks it.
                eyeFirst.setChecked(!eyeFirst.isChecked());
                pwdEdit.setTransformationMethod(eyeFirst.isChecked() ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                // Setting a transformation method redraws the text, and moving the selection to
                // the end keeps the cursor after the last character.
                pwdEdit.setSelection(pwdEdit.length());
            }
        });
        eyeSecond.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // The second toggle masks or reveals the email field in the same way.
                eyeSecond.setChecked(!eyeSecond.isChecked());
                emailEdit.setTransformationMethod(eyeSecond.isChecked() ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                emailEdit.setSelection(emailEdit.length());
            }
        });

        confirm.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // Covers a click while the password field is empty, for example before either text
                // watcher has run.
                if (TextUtils.isEmpty(pwdEdit.getText())) {
                    ToastUtils.showToast(context.getString(R.string.keep_password_length));
                    return;
                }

                // The email and password are sent exactly as typed, with no trimming.
                AccountPayManager.bindEmail(emailEdit.getText().toString(),
                        pwdEdit.getText().toString(), new ResultCallback<Object>() {
                            @Override
                            public void onError(ServerException e) {
                                // The base ResultCallback handling runs first; the dialog stays
                                // open.
                                super.onError(e);
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                            }

                            @Override
                            public void onSuccess(Object o) {
                                ToastUtils.showToast(R.string.modify_email_success_tips);
                                if (callback != null) {
                                    // Reports the field's text at the moment of success, and the
                                    // callback fires before the dialog is dismissed.
                                    callback.onSuccess(emailEdit.getText().toString());
                                }
                                dismiss();
                            }
                        });
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OnActionCallback changeCallback;
        private OnActionCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Private, so a dialog is created only inside show(), with both callbacks copied before
         * show() triggers onCreate.
         */
        private ModifyEmailDialog build() {
            ModifyEmailDialog dialog = new ModifyEmailDialog(context);
            dialog.callback = callback;
            dialog.changeCallback = changeCallback;
            return dialog;
        }


        public Builder setCallback(OnActionCallback callback) {
            this.callback = callback;
            return this;
        }

        public void show() {
            build().show();
        }
    }

    /**
     * Every close path runs this, including BaseDialog's left button and the success handler,
     * because they call dismiss() on this instance; the client's dialog callback gets code 5.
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
