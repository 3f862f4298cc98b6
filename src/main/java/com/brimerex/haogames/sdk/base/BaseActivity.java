/*
 * Hosts subclass screens inside a shared shell. onCreate sets a title-less window, inflates the
 * common layout and places the subclass layout from getContentLayoutId in its frame. It then sizes
 * the window, wires the close control, calls onInitData and finally locks the orientation.
 */
package com.brimerex.haogames.sdk.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;

public abstract class BaseActivity extends Activity {
    protected LinearLayout closeLayout;
	private TextView titleView;
    private ImageView markView;


	/**
	 * Works only after onCreate has bound titleView; called earlier it throws
	 * NullPointerException.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public abstract int getContentLayoutId(); // 返回具体的 布局文件资源ID

	public abstract void onInitData(Bundle savedInstanceState); // 初始化数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		View contentView = LayoutInflater.from(this).inflate(getContentLayoutId(), null, false);
		FrameLayout parent = findViewById(R.id.frame_parent);
		parent.addView(contentView);
		Display display=getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams=getWindow().getAttributes();
		// The window becomes 80% of display height and 95% of width, truncated; a 1080x1920
		// display gives 1026 wide by 1536 high.
		layoutParams.height=(int)(display.getHeight()*0.8);
		layoutParams.width=(int)(display.getWidth()*0.95);
		getWindow().setAttributes(layoutParams);
		titleView = findViewById(R.id.tv_title);
		closeLayout = findViewById(R.id.ll_close);
		closeLayout.setOnClickListener(new ThrottleClickListener() {
			@Override
			public void onValidClick(View v) {
				finish();
			}
		});
		markView = findViewById(R.id.img_mark);
		// Called only after all shell views are bound, so subclasses may call setTitle or use
		// closeLayout here.
		onInitData(savedInstanceState);
        adjustOrientation();
	}

    /**
     * Locks the requested orientation to the one the current configuration reports; anything not
     * landscape becomes portrait.
     */
    public void adjustOrientation(){
        try {
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
