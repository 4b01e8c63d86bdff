/*
 * Shows one remote image full screen. The URL comes from the "zoomPath" extra and is loaded
 * through the shared Volley image loader, with a banner drawable shown while loading or on error.
 * A loading dialog covers the first two seconds, and any touch closes the screen.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvonex.doctor.R;
import com.zalvonex.doctor.util.ImageLoadingDialog;
import com.zalvonex.doctor.utils.VolleyUtil;

public class ImageShowActivity extends Activity {

	private NetworkImageView image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		String imagepath = getIntent().getStringExtra("zoomPath");
		image = (NetworkImageView) findViewById(R.id.zoom_image);
        image.setDefaultImageResId(R.drawable.banner_background);
        image.setErrorImageResId(R.drawable.banner_background);
        image.setImageUrl(imagepath, VolleyUtil.getInstance(this).getImageLoader());
        final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The dialog is dismissed on a fixed two-second timer, not when the image finishes
        // loading.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dialog.dismiss();
				
			}
		}, 2000);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		// Returning true consumes the touch, so the first touch anywhere ends the activity.
		return true;
	}

}
