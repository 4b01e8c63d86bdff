/*
 * Shows the usage guide screen. initView reads the guide image's size, derives a downsampling
 * factor from the screen size and decodes the image with it. initTitle sets the header text and a
 * visible back arrow that closes the screen.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.utils.LogUtil;

/**
 * 使用指南的页面
 */
public class UseGuideActivity extends Activity {
private ImageView image1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usergui_layout);
		
		initView();
		initTitle();
	}

	private void initView() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the size
		// is known before the sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.shiyongzhinan, options);
		int imagewidth = options.outWidth;
		int imageheight = options.outHeight;
		
		Display display=getWindowManager().getDefaultDisplay();
		int screenwidth=display.getWidth();
		int screenheight=display.getHeight();
		LogUtil.logD(screenwidth+" "+screenheight);
		
		int scale = 1;
		// Integer division of image size by screen size, per side; the larger ratio, if at least
		// 1, becomes inSampleSize. A 1440x4000 image on a 720x1280 screen gives 2 and 3, so scale
		// is 3. An image smaller than the screen gives 0 and 0, and scale stays 1.
		int scalewidth=imagewidth/screenwidth;
		int scaleheight=imageheight/screenheight;
		if(scalewidth>=scaleheight&&scalewidth>=1){
			scale =scalewidth;
		}else if(scalewidth<scaleheight&&scaleheight>=1){
			scale =scaleheight;
		}
		options.inSampleSize =scale;
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.shiyongzhinan, options);
		image1=(ImageView) findViewById(R.id.useguide_iamge1);
		
	}

	/**
	 * 设置头部文件
	 */
	private void initTitle() {
		TextView title_person_tv = (TextView) findViewById(R.id.title_person_tv);
		title_person_tv.setText("使用指南");
		ImageView goback_img = (ImageView) findViewById(R.id.title_back_img);
		goback_img.setVisibility(View.VISIBLE);
		goback_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	

}
