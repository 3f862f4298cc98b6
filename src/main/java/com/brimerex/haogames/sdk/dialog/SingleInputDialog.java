/*
 * Shows one text field with a hint and a submit button that becomes enabled once the input is
 * longer than five characters. Submitting passes the dialog and the raw text to an InputListener.
 * Submitting does not dismiss; the listener gets the dialog so it can decide whether to close it.
 * Values come from the Builder, and the three booleans map to BaseDialog's left and right header
 * buttons and tall layout.
 */
package com.brimerex.haogames.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.listener.SimpleTextWatcher;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.widget.HaoButton;

public class SingleInputDialog extends BaseDialog {
    private CharSequence hint;
    private CharSequence buttonText;
    private String title;
    private boolean touchOutsideCancelable;
    private boolean cancelable;
    private boolean backCancelable;

    private InputListener inputListener;

    public SingleInputDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean showLeftButton() {
        return touchOutsideCancelable;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_single_input;
    }

    @Override
    protected void setupViews() {
        final EditText text = findViewById(R.id.et_input);
        final HaoButton submitBtn = findViewById(R.id.bt_submit);
        setDialogTitle(title);
        text.setHint(hint);
        submitBtn.setText(buttonText);
        text.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable ed) {
                // The check is strictly greater than 5, so "12345" keeps the button disabled and
                // "123456" enables it.
                submitBtn.setEnabled(ed.length() > 5);
            }
        });
        submitBtn.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onValidClick(View view) {
                if (inputListener != null) {
                    // The text is passed as typed, without trimming, so spaces also count toward
                    // the length rule.
                    inputListener.onInputSubmitted(SingleInputDialog.this, text.getText().toString());
                }
            }
        });
    }

    @Override
    protected boolean showRightButton() {
        return cancelable;
    }

    @Override
    public boolean isTallDialog() {
        // backCancelable decides the tall layout, and the Builder copies it from its own field.
        return backCancelable;
    }

    public static class Builder {
        private final Context context;
        private CharSequence hint;
        private CharSequence buttonText;
        private String title;
        private boolean touchOutsideCancelable;
        private boolean cancelable;
        private boolean backCancelable;

        private InputListener inputListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }

        public Builder setButtonText(CharSequence buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setInputListener(InputListener inputListener) {
            this.inputListener = inputListener;
            return this;
        }

        /**
         * build is private; show is the only entry point and creates a new dialog on each call.
         */
        private SingleInputDialog build() {
            SingleInputDialog dialog = new SingleInputDialog(context);
            dialog.title = title;
            dialog.hint = hint;
            dialog.buttonText = buttonText;
            dialog.touchOutsideCancelable = touchOutsideCancelable;
            dialog.cancelable = cancelable;
            dialog.backCancelable = backCancelable;
            dialog.inputListener = inputListener;
            return dialog;
        }

        public void show() {
            build().show();
        }
    }

    public interface InputListener {
        /**
         * Called on each submit tap; the dialog stays open, so it can be called again with new
         * text.
         */
        void onInputSubmitted(Dialog dialog, String content);
    }
}
