/*
 * Home banner that appears endless: the pager reports far more pages than there are adverts and
 * maps each page back to an advert by remainder. Each page gets a new ImageView filled through
 * AppContext's shared ImageLoader and options, and destroyItem removes that view again.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.zalvonex.doctor.AppContext;
import com.zalvonex.doctor.common.AdvmentEntity;

/**
 * Home banner: a circular pager over the adverts (page position % ad count).
 */
public class HpbannerAdapter extends PagerAdapter {
	private List<AdvmentEntity> list;
	private Context context;

	public HpbannerAdapter(List<AdvmentEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Ten thousand laps of the adverts: with 3 adverts the count is 30000. An empty list gives
		// 0, so no page is ever built.
		return list.size() * 10000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 adverts, position 7 shows advert 7 % 3 = 1.
		String url = list.get(position % list.size()).getImageUrl();
		// Paths that do not start with http are treated as server-relative and prefixed with the
		// fixed server base.
		if (!url.startsWith("http")) {
			url = "http://www.clinic.example/mydoctor/" + url;
		}
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		AppContext.getapp().getImageLoader().displayImage(url, iv, AppContext.getapp().getImageOptions());
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
