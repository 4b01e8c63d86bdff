/*
 * Shows the provinces string array as a plain list under a "选择省份" title. Tapping a row returns
 * that province as the "city" extra with RESULT_OK and closes the screen. The back image closes it
 * without setting a result, so the caller gets the Activity default, RESULT_CANCELED.
 */
package com.zalvonex.doctor.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonex.doctor.R;

/**
 * 选择省份：返回所选省份名（"city"），即聊天室名
 */
public class CityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_layout);
		TextView title = (TextView) findViewById(R.id.title_person_tv);
		title.setText("选择省份");
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String[] provinces = getResources().getStringArray(R.array.provinces);
		ListView listView = (ListView) findViewById(R.id.city_listview);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, provinces));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header rows, so position indexes provinces directly, and the
				// returned string is exactly the resource entry.
				setResult(RESULT_OK, new Intent().putExtra("city", provinces[position]));
				finish();
			}
		});
	}
}
