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


	public void setTitle(String values) {
		titleView.setText(values);
	}

	public abstract int getContentLayoutId(); // 返回具体的 布局文件资源ID

	public abstract void onInitData(Bundle savedInstanceState); // 初始化数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		View contentView = LayoutInflater.from(this).inflate(getContentLayoutId(), null, false);
		FrameLayout parent = (FrameLayout) findViewById(R.id.frame_parent);
		parent.addView(contentView);
		Display screenWidth=getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p=getWindow().getAttributes();
		p.height=(int)(screenWidth.getHeight()*0.8);
		p.width=(int)(screenWidth.getWidth()*0.95);
		getWindow().setAttributes(p);
		titleView = (TextView) findViewById(R.id.tv_title);
		closeLayout = (LinearLayout) findViewById(R.id.ll_close);
		closeLayout.setOnClickListener(new ThrottleClickListener() {
			@Override
			public void onValidClick(View v) {
				finish();
			}
		});
		markView = (ImageView) findViewById(R.id.img_mark);
		onInitData(savedInstanceState);
        adjustOrientation();
	}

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
