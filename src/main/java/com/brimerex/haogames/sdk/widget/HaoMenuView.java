/*
 * Keeps a draggable floating menu button in its own window, parked partly past the left or right
 * screen edge. Setup locks the Activity orientation, measures the screen, inflates the layout,
 * registers with FloatMenuManager and borrows its window params and WindowManager; a posted
 * runnable then measures the width and tucks the window off the left edge. Touch events drive the
 * rest: drags go through moveWindow, a longer press animates to the nearer side with MoveAnimator,
 * and a quick tap runs snapToEdge, which opens the account dialog or shows a login toast. After a
 * snap, an animation or a dialog dismissal, scheduleAutoHide starts a one-second timer that slides
 * the button back partly off screen, with the shared layoutParams, isDocked and isDialogShowing
 * coordinating the steps. Every x written to the window has leftInset added.
 */
package com.brimerex.haogames.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.bean.RemindBean;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.dialog.AccountInfoDialog;
import com.brimerex.haogames.sdk.utils.FloatMenuManager;
import com.brimerex.haogames.sdk.utils.StatusBarUtils;
import com.brimerex.haogames.sdk.utils.ToastUtils;

/**
 * Created through show(), which relies on the constructor registering the view with
 * FloatMenuManager; no reference is returned to the caller.
 */
public class HaoMenuView extends RelativeLayout {

    /**
     * Usable width in pixels, with leftInset subtracted in landscape; halfScreenWidth decides
     * which side the button belongs to.
     */
    private int screenWidth = 0;
    private int halfScreenWidth = 0;
    private int screenHeight = 0;

    private WindowManager windowManager;
    /**
     * Obtained from FloatMenuManager; its x and y are the window position that every move writes,
     * and x includes leftInset.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Finger and window positions at ACTION_DOWN; each ACTION_MOVE adds the total finger
     * displacement to the start position, so small steps do not accumulate.
     */
    private float touchDownRawX;
    private float touchDownRawY;
    private int startWindowX;
    private int startWindowY;

    /**
     * A press held 300 ms or less counts as a tap when released.
     */
    private long downTime;
    private long upTime;

    //触摸了表示点击，否则表示移动
    private boolean isTap;
    //是否已经停靠到边缘
    private boolean isDocked;
    /**
     * While true, autoHideTask leaves the button in place, so it stays put while the account
     * dialog is open.
     */
    private boolean isDialogShowing = false;
    // 隐藏大小
    private int hiddenOffset;
    /**
     * Measured width after the first layout pass; 0 until the runnable posted in setup runs.
     */
    private int menuWidth;
    private int dockedWidth;

    private View redDot;


    private RemindBean remindInfo;
    private boolean showRedDot;

    private LinearLayout container;

    /**
     * Status bar height, set only when created in landscape from an Activity, otherwise 0;
     * onConfigurationChanged does not recompute it.
     */
    private int leftInset;



    public HaoMenuView(Context context) throws Exception {
        this(context, null);
    }

    public HaoMenuView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        setup(context);
    }

    /**
     * Looks the icon up on every call; 0 is used while dragging or snapping, and ±90 when tucked
     * away.
     */
    private void rotateMenuIcon(int degrees) {
        View iconView = container.findViewById(R.id.iv_menu);
        iconView.setRotation(degrees);
    }

    /**
     * Ignores moves while the container holds more than one child. An on-screen x (x >= 0) is
     * drawn opaque, while a negative x or exactly screenWidth - hiddenOffset gets the 0.4 alpha
     * tucked look.
     */
    private void moveWindow(int x, int y) {
        if (container.getChildCount() > 1) {
            return;
        }
        if (x >= 0 && x != screenWidth - hiddenOffset) {
            setViewAlpha(false);
        } else {
            setViewAlpha(true);
        }
        layoutParams.x = x + leftInset;
        layoutParams.y = y;
        windowManager.updateViewLayout(HaoMenuView.this, layoutParams);
    }

    /**
     * Creates at most one menu: the constructor registers itself with FloatMenuManager, so a later
     * call finds it and does nothing. Exceptions from setup propagate.
     */
    public static void show(Context context) throws Exception {
        if (FloatMenuManager.getInstance().getMenuView() == null) {
            new HaoMenuView(context);
        }
    }

    //初始化windowManager
    private void setup(Context context) throws Exception {
        // Locks the Activity to its current orientation so the measured width stays valid; a
        // failure here is only logged.
        try {
            Configuration configuration = getResources().getConfiguration();
            if (context instanceof Activity) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    leftInset = StatusBarUtils.getStatusBarHeight(context);
                    ((Activity) context).setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ((Activity) context).setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int[] screenSize = getScreenSize();
        // As in onConfigurationChanged, the landscape inset (0 otherwise) is not usable width.
        screenWidth = screenSize[0] - leftInset;
        screenHeight = screenSize[1];
        halfScreenWidth = screenWidth / 2;

        try {
            // Kept invisible until the posted runnable has measured the width and moved the window
            // to its tucked spot.
            setVisibility(INVISIBLE);
            inflate(context, R.layout.layout_hao_menu, this);
            container = findViewById(R.id.container);

            FloatMenuManager.getInstance().init(context);
            FloatMenuManager.getInstance().addMenuView(this);

            layoutParams = FloatMenuManager.getInstance().getLayoutParams();
            windowManager = FloatMenuManager.getInstance().getWindowManager();

        } catch (Exception e) {
            // Registration is undone if any step fails, and the failure is rethrown wrapped.
            FloatMenuManager.getInstance().removeMenuView(this);
            throw new Exception(e);
        }

        // post runs after the first layout, when getWidth() is known. Example: width 120 px and
        // dp2px(4) = 8 give hiddenOffset 40 + 8 = 48, so x = -48 + leftInset hides 48 px past the
        // left edge.
        post(new Runnable() {
            @Override
            public void run() {
                if (layoutParams != null && windowManager != null) {
                    menuWidth = getWidth();
                    hiddenOffset = menuWidth / 3 + ToastUtils.dp2px(4F);

                    layoutParams.x = -hiddenOffset + leftInset;
                    windowManager.updateViewLayout(HaoMenuView.this, layoutParams);
                    setViewAlpha(true);
                    // snapToEdge uses dockedWidth to pull a button that overhangs the right edge
                    // back on screen.
                    dockedWidth = menuWidth;
                    setVisibility(View.VISIBLE);
                }
            }
        });

        addRedDot();
    }

    //吸附动画
    private class MoveAnimator implements Runnable {

        /**
         * Start time and position are fixed at construction; each frame recomputes from them, so
         * late frames do not add error.
         */
        private final long startTime;
        private final int duration;
        private final Interpolator interpolator;
        private final int deltaX;
        private final int deltaY;
        private final int startX;
        private final int startY;

        public MoveAnimator(int deltaX, int deltaY) {
            duration = 350;
            startTime = System.currentTimeMillis();
            interpolator = new AccelerateDecelerateInterpolator();
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            startX = layoutParams.x;
            startY = layoutParams.y;
        }

        @Override
        public void run() {
            // Once 350 ms have passed, jump to the exact target, place the red dot, start the 1 s
            // auto-hide and stop re-posting.
            if (System.currentTimeMillis() >= startTime + duration) {
                if (layoutParams.x != startX + deltaX || layoutParams.y != startY + deltaY) {
                    layoutParams.x = startX + deltaX + leftInset;
                    layoutParams.y = startY + deltaY;
                    windowManager.updateViewLayout(HaoMenuView.this, layoutParams);
                    setViewAlpha(true);
                    updateRedDotPosition();
                    scheduleAutoHide();
                }
                return;
            }
            // Elapsed fraction 0..1; at 175 ms of 350 the fraction is 0.5, the interpolator
            // returns 0.5, and deltaX = -200 gives offsetX = -100.
            final float interpolation = interpolator.getInterpolation(
                    (float) (System.currentTimeMillis() - startTime) / duration);
            final int offsetX = (int) (interpolation * deltaX);
            final int offsetY = (int) (interpolation * deltaY);
            layoutParams.x = startX + offsetX + leftInset;
            layoutParams.y = startY + offsetY;
            windowManager.updateViewLayout(HaoMenuView.this, layoutParams);
            // Re-posts itself about every 16 ms until the time check at the top stops it.
            postDelayed(this, 16);

            // Being at or left of x 1, or within 1 px of screenWidth - menuWidth, also fades the
            // button and schedules the auto-hide early; scheduleAutoHide drops any pending task
            // first, so repeats leave only one queued.
            if (layoutParams.x <= 1 || Math.abs(layoutParams.x - (screenWidth - menuWidth)) <= 1) {
                setViewAlpha(true);
                updateRedDotPosition();
                scheduleAutoHide();
            }
        }
    }

    //吸附到边上
    private void snapToEdge() {
        // Every branch below sets isDocked, so the docked block always runs on a tap. A button
        // overhanging the right edge moves to screenWidth - dockedWidth, and one left of leftInset
        // moves to x 0, which moveWindow turns into leftInset.
        int x = layoutParams.x;

        if (x >= leftInset) {
            if (x == leftInset) {
                isDocked = true;
            } else {
                //右侧
                if (x + menuWidth > screenWidth) {
                    isDocked = true;
                    moveWindow(screenWidth - dockedWidth, layoutParams.y);
                    rotateMenuIcon(0);
                } else if (x + menuWidth <= screenWidth) {
                    isDocked = true;
                }
            }
        } else {
            isDocked = true;
            moveWindow(0, layoutParams.y);
            rotateMenuIcon(0);
        }

        if (isDocked) {
            // The red dot is cleared when total is positive but none of quest, gift or community
            // is.
            if (remindInfo != null && remindInfo.total > 0) {
                if (remindInfo.quest <= 0 && remindInfo.gift <= 0 && remindInfo.community <= 0) {
                    hideRedDot();
                }
            }

            if (HaoGamesClient.getInstance().isLogin()) {
                // The flag is set before showing so a pending autoHideTask will not slide the
                // button away under the dialog; dismissal clears it and restarts the timer.
                isDialogShowing = true;
                new AccountInfoDialog(getContext(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogShowing = false;
                        scheduleAutoHide();
                    }
                }).show();
            } else {
                scheduleAutoHide();
                ToastUtils.showToast(R.string.please_login);
            }

        }
    }

    /**
     * Clears isDocked so updateRedDotPosition places the dot again, and removes a pending task
     * first so repeated calls leave one timer firing one second after the last call.
     */
    private void scheduleAutoHide() {
        isDocked = false;
        removeCallbacks(autoHideTask);
        postDelayed(autoHideTask, 1000);
    }

    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            if (isDialogShowing) {
                return;
            }
            final int targetX;
            // Buttons at or left of leftInset tuck left with hiddenOffset off screen; others go
            // right. Example: screenWidth 1080, menuWidth 120 and hiddenOffset 48 give 1080 - 72 =
            // 1008, then moveWindow adds leftInset.
            if (layoutParams.x <= leftInset) {
                targetX = -hiddenOffset;
            } else {
                targetX = screenWidth - (menuWidth - hiddenOffset);
            }
            // The rotation is chosen from the position before this move.
            updateIconRotation();
            moveWindow(targetX, layoutParams.y);
            updateRedDotPosition();
        }
    };

    private void updateIconRotation() {
        rotateMenuIcon(layoutParams.x > halfScreenWidth ? -90 : 90);
    }

    /**
     * Does nothing before the window params exist or while isDocked is true. Example: menuWidth
     * 120 and dp2px(12) = 24 put the dot -60 + 24 = -36 px from centre on the right half, toward
     * the screen centre.
     */
    private void updateRedDotPosition() {
        if (layoutParams == null) {
            return;
        }

        if (redDot != null && !isDocked) {
            redDot.setVisibility(showRedDot ? VISIBLE : GONE);
            if (layoutParams.x > halfScreenWidth) {
                redDot.setTranslationX(-menuWidth / 2f + ToastUtils.dp2px(12F));
            } else {
                redDot.setTranslationX(menuWidth / 2f - ToastUtils.dp2px(12F));
            }
        }
    }

    /**
     * Added to this RelativeLayout rather than to container, so it does not count toward the child
     * check in moveWindow; it starts hidden, and failures are only logged.
     */
    public void addRedDot() {
        try {
            redDot = new ImageView(getContext());
            redDot.setBackgroundResource(R.drawable.red_dot_shape);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, container.getId());

            this.addView(redDot, lp);
            redDot.setVisibility(GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideRedDot() {
        this.showRedDot = false;
        updateRedDotPosition();
    }

    public int[] getScreenSize() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        return new int[]{metric.widthPixels, metric.heightPixels};
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int[] screenSize = getScreenSize();
        // Only the width loses leftInset, and only in landscape, matching setup.
        screenWidth = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? screenSize[0] - leftInset : screenSize[0];
        halfScreenWidth = screenWidth / 2;
        screenHeight = screenSize[1];
    }

    /**
     * 触摸事件处理
     *
     * @param event 事件
     * @return true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // A tap is judged by press duration alone, so a quick short drag also counts as a
                // tap and triggers snapToEdge.
                isTap = upTime - downTime <= 300;
                if (!isTap) {
                    // Otherwise the button heads for x 0 when left of centre, or else for
                    // screenWidth - menuWidth. Example: x 700 on a 1080 px screen with menuWidth
                    // 120 gives deltaX 260.
                    int yOffset = startWindowY + (int) (event.getRawY() - touchDownRawY);
                    int deltaX;
                    final int currentX = layoutParams.x;
                    if (currentX < halfScreenWidth) {
                        deltaX = -currentX;
                    } else {
                        deltaX = screenWidth - layoutParams.x - menuWidth;
                    }
                    int deltaY = layoutParams.y - yOffset;
                    post(new MoveAnimator(deltaX, deltaY));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = startWindowX + (int) (event.getRawX() - touchDownRawX);
                int offsetY = startWindowY + (int) (event.getRawY() - touchDownRawY);
                // y is clamped to ±(screenHeight / 2 - hiddenOffset); a 2000 px height with
                // hiddenOffset 48 allows ±952.
                final int maxOffsetY = screenHeight / 2 - hiddenOffset;
                if (offsetY > maxOffsetY) {
                    offsetY = maxOffsetY;
                } else if (offsetY < -maxOffsetY) {
                    offsetY = -maxOffsetY;
                }
                rotateMenuIcon(0);
                moveWindow(offsetX, offsetY);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                // ACTION_OUTSIDE only restarts the timer while isDocked is still set.
                if (isDocked) {
                    scheduleAutoHide();
                    updateIconRotation();
                }
                break;
        }

        // isTap is only set on ACTION_UP, so this runs once per short press, after its release.
        if (isTap) {
            snapToEdge();
            isTap = false;
        }
        return true;
    }

    /**
     * true gives the 0.4 alpha tucked look and false gives full opacity; the translucent
     * background is reapplied either way.
     */
    public void setViewAlpha(boolean isDock) {
        container.setAlpha(isDock ? 0.4f : 1f);
        setBackgroundResource(R.drawable.shape_hao_menu_background_translucent);
    }
}
