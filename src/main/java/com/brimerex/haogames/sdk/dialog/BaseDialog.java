/*
 * Shared frame for the SDK's dialogs. onCreate inflates a base layout with a title bar, an
 * optional slogan and left and right icon buttons, then sizes the window. It then inflates the
 * subclass layout from getLayoutId into the container and calls setupViews. Subclasses shape the
 * frame by overriding the show* hooks, isTallDialog and getHeightRatio, and fill their own views
 * in setupViews. The title and right-button views exist only after onCreate has looked them up, so
 * setDialogTitle and setRightClickListener belong in setupViews or later.
 */
package com.brimerex.haogames.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.utils.ToastUtils;

public abstract class BaseDialog extends Dialog {
    protected Context context;
    /**
     * Subclasses assign this directly, usually from their Builder before show, and decide when to
     * call it.
     */
    protected OnActionCallback callback;

    /**
     * Keeps the context so subclasses can resolve strings in setupViews; the private constructor
     * applies the shared dialog style theme.
     */
    public BaseDialog(Context context) {
        this(context, R.style.DialogStyle);
        
        this.context = context;
    }

    private BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Replaces whatever listener onCreate installed. rightButton is assigned in onCreate, so this
     * must not run before the dialog has been created.
     */
    protected void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    protected void setDialogTitle(String title) {
        titleText.setText(title);
    }

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    protected boolean showServiceButton() {
        return false;
    }

    protected boolean showTitleBar() {
        return true;
    }

    protected boolean showSlogan() {
        return false;
    }

    protected boolean showLeftButton() {
        return false;
    }

    protected boolean showRightButton() {
        return true;
    }

    /**
     * When this returns true, the window takes 80% of the screen height and getHeightRatio is not
     * used.
     */
    protected boolean isTallDialog() {
        return false;
    }

    /**
     * A fraction of the screen height for the window; 0 or less keeps the height the theme gives.
     */
    protected float getHeightRatio() {
        return 0F;
    }

    private TextView titleText;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView titleIcon;

    /**
     * Read once while BaseDialog is being constructed, before any subclass constructor body runs,
     * so an override must return a value that does not depend on subclass fields.
     */
    private final float heightRatio = getHeightRatio();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the window do not cancel the dialog; the buttons or back close it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_base);

        ToastUtils.applyDialogStyle(this);

        if (isTallDialog()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            // Example: if index 1 of getScreenSize is 2000, the height becomes 1600 pixels after
            // truncation to int.
            layoutParams.height = (int) (ToastUtils.getScreenSize(getContext())[1] * .8);
            getWindow().setAttributes(layoutParams);
        }
        // With a ratio of 0.5 and the same 2000, the height becomes 1000; the default ratio of 0
        // skips this block.
        if (!isTallDialog() && heightRatio > 0) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.height = (int) (ToastUtils.getScreenSize(getContext())[1] * heightRatio);
            getWindow().setAttributes(layoutParams);
        }


        // Each hook is read here once, so changing its result after the dialog has been created
        // has no effect.
        if (!showTitleBar()) {
            findViewById(R.id.titleBar).setVisibility(View.GONE);
        }

        if (showSlogan()) {
            findViewById(R.id.iv_slogan).setVisibility(View.VISIBLE);
        }

        // Looked up after setContentView so that the base layout's views exist.
        titleText = findViewById(R.id.tv_dialog_title);
        titleIcon = findViewById(R.id.iv_title_icon);

        leftButton = findViewById(R.id.iv_left);
        if (!showLeftButton()) {
            leftButton.setVisibility(View.GONE);
        } else {
            // By default the left and right buttons only close the dialog.
            leftButton.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onValidClick(View v) {
                    dismiss();
                }
            });
        }

        rightButton = findViewById(R.id.iv_right);
        if (!showRightButton()) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onValidClick(View v) {
                    dismiss();
                }
            });
        }

        // The right button turns into a customer service entry
        if (showServiceButton()) {
            rightButton.setVisibility(View.VISIBLE);
            // Clears the image so only the service background shows. This runs after the default
            // setup, so it replaces the dismiss listener and makes the button visible even when
            // showRightButton returns false.
            rightButton.setImageResource(0);
            rightButton.setBackgroundResource(R.mipmap.ic_hao_service);
            setRightClickListener(new ThrottleClickListener() {
                @Override
                public void onValidClick(View v) {
                    new CustomerServiceDialog(getContext()).show();
                }
            });

        }


        // A layout id of 0 leaves the container empty and skips the link lookups.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            ViewGroup container = findViewById(R.id.container);
            // Attached to the container at once, so findViewById below also finds views from the
            // subclass layout.
            LayoutInflater.from(getContext()).inflate(layoutId, container, true);

            // Optional links: only layouts that contain these ids get a handler, and each click
            // opens the matching page in a WebHandlerDialog.
            View userAgreementView = findViewById(R.id.text_user_agreement);
            if (userAgreementView != null) {
                userAgreementView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onValidClick(View v) {
                        new WebHandlerDialog.Builder(v.getContext())
                                .setUrl("https://sdk-portal.example/wap/sdk/conditions.html").show();
                    }
                });
            }
            View privacyView = findViewById(R.id.text_privacy);
            if (privacyView != null) {
                privacyView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onValidClick(View v) {
                        new WebHandlerDialog.Builder(v.getContext())
                                .setUrl("https://sdk-portal.example/wap/sdk/privacy.html ").show();
                    }
                });
            }
        }

        // Runs last, after every base view and the subclass layout are in place.
        setupViews();
    }
}
