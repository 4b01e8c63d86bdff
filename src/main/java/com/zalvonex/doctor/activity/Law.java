/*
 * Shows a bundled text asset: initView reads "law.txt" from the app's assets, decodes the bytes as
 * UTF-8 and puts the text into law_tv2.
 */
package com.zalvonex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvonex.doctor.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class Law extends Activity {
	private TextView law_tv2;
	 public static final String ENCODING = "UTF-8";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_layout);
		initView();
	}

	private void initView() {
		law_tv2 = (TextView) findViewById(R.id.law_tv2);
		law_tv2.setText(getassetsTxt("law.txt"));
		
	}
	
	/**
	 * Reads the asset into a buffer sized by available() with a single read call. On an
	 * IOException the trace is printed and the initial empty result is returned, so the view shows
	 * no text.
	 */
	private String getassetsTxt(String txtname) {
	     String result = "";
	     try {         
	         InputStream is = getResources().getAssets().open(txtname);
	         int length = is.available();          
	         byte[] buffer = new byte[length];
	         is.read(buffer);  
	         is.close();
	         result = EncodingUtils.getString(buffer, ENCODING); 
	     } catch (IOException e) {
	         e.printStackTrace();
	     }
	     return result;
	 }

}
