package com.brimerex.haogames.sdk.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Single owner of the floating menu window: the window manager it lives in, its layout params,
 * the menu view itself and the activities it is shown over.
 */
public class FloatMenuManager {
    private static FloatMenuManager instance;

    private final List<Class> targetActivities = new ArrayList<>();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View menuView;

    private FloatMenuManager() {
    }

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            synchronized (FloatMenuManager.class) {
                if (instance == null) {
                    instance = new FloatMenuManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the window manager of the given context (an activity's own when it is one) and fresh
     * layout params: a wrap-content panel over that activity at the left edge, vertically centred
     * (y 0 is the middle), allowed past the screen edges, never taking focus, and told of touches
     * outside it.
     */
    public void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * Adds the view to the window manager from init and makes it the menu. If the window manager
     * refuses it, the exception reaches the caller and the view is not the menu.
     */
    public void addMenuView(View view) {
        windowManager.addView(view, layoutParams);
        menuView = view;
    }

    /**
     * Takes the view out of its window, if it is in one, and forgets it when it is the menu.
     */
    public void removeMenuView(View view) {
        if (view == null) {
            return;
        }
        if (view.isAttachedToWindow() && windowManager != null) {
            // Its pending moves (the tuck, the snap frames) would otherwise update a window that is gone.
            view.getHandler().removeCallbacksAndMessages(null);
            windowManager.removeViewImmediate(view);
        }
        if (view == menuView) {
            menuView = null;
        }
    }

    public View getMenuView() {
        return menuView;
    }

    /**
     * Makes the menu visible again; nothing when there is no menu.
     */
    public void showMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the menu but keeps its window; nothing when there is no menu.
     */
    public void hideMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the menu's window, so the next HaoMenuView.show builds a new menu.
     */
    public void removeMenu() {
        removeMenuView(menuView);
    }

    public void addTargetActivity(Class clazz) {
        if (!targetActivities.contains(clazz)) {
            targetActivities.add(clazz);
        }
    }

    public List<Class> getTargetActivities() {
        return targetActivities;
    }

    /**
     * Whether the menu shows over every activity rather than only the target ones. Nothing turns
     * it on, so it is always false.
     */
    public boolean isGlobalMenu() {
        return false;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }
}
