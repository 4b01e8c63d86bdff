/*
 * Shows a doctor's home screen: a pull-to-refresh list of patient messages under a header that
 * holds an advert banner and shortcut images. onCreateView inflates the layout, builds the header
 * and list adapter in initView, then starts two requests: the advert reply fills the banner,
 * builds its dots and starts a self-reposting 5-second auto-advance through mHandler, and getData
 * fetches one page of messages that is appended to data, the list the adapter shows. Refresh
 * resets page to 1 and clears data, load-more increments page, and both go through getData.
 * Tapping a message opens LeaveActivity with that message's fields and page number.
 */
package com.zalvonex.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonex.doctor.R;
import com.zalvonex.doctor.activity.LeaveActivity;
import com.zalvonex.doctor.activity.RecipelHallActivity;
import com.zalvonex.doctor.activity.ReservationActivity;
import com.zalvonex.doctor.activity.XuanShangActivity;
import com.zalvonex.doctor.adapter.Hp_Listview_Adapter;
import com.zalvonex.doctor.adapter.HpbannerAdapter;
import com.zalvonex.doctor.beans.HomperEntity;
import com.zalvonex.doctor.common.AdvmentEntity;
import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.ui.XListView;
import com.zalvonex.doctor.util.HpBannerViewPager;
import com.zalvonex.doctor.utils.DoctorNetWorkUtils;
import com.zalvonex.doctor.utils.LogUtil;
import com.zalvonex.doctor.utils.ProgressHUD;
import com.zalvonex.doctor.utils.RequestDataCallback;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePagerFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	public static final String TAG = HomePagerFragment.class.getSimpleName();
	private ImageView forum, Reward, order, recipe;
	private View header;// 头视图
	private ImageView view = null;
	private HpBannerViewPager mViewPager;// 广告位viewpager
	private HpbannerAdapter hpadapter;
	private XListView xListView;
	private Hp_Listview_Adapter adapter;
	private DisplayMetrics metrics;
	private LinearLayout lv_point;
	private TextView tv_banner_title, homePager_current_tv1,
			homePager_current_tv2;
	/**
	 * Dot views created by SetPoint; the page-change listener enables one of them by index.
	 */
	private List<ImageView> list_point = new ArrayList<ImageView>();
	/**
	 * Messages from every loaded page, in arrival order; the list adapter shows this same list and
	 * onItemClick indexes into it.
	 */
	private ArrayList<HomperEntity> data = new ArrayList<HomperEntity>();
	private Activity mActivity;
	private ProgressHUD mProgressHUD;
	/**
	 * Created empty in initView and handed to HpbannerAdapter, then filled in place by the advert
	 * callback before the adapter is attached to the pager.
	 */
	private List<AdvmentEntity> advdata;
	/**
	 * Last requested page, starting at 1; onRefresh, onLoadMore and getData's failure callback
	 * change it.
	 */
	private int page = 1;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	// 每隔5秒自动轮播
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Item indexes only grow here; the page listener and updateIntroAndDot map them back
			// to an advert with modulo advdata.size().
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);

			// 再去发送延迟消息
			mHandler.sendEmptyMessageDelayed(0, 5000L);
		};
	};
	/**
	 * Request code for opening LeaveActivity; onActivityResult only forwards to super.
	 */
	private static final int REQUESTCODE = 10001;

	/**
	 * 创建视图,并将视图返回给Activity
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.hp_layout, container, false);
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		initTitle(rootView);
		xListView = (XListView) rootView.findViewById(R.id.shoueye_lv);
		// Must come after the xListView lookup because initView adds the header to it;
		// initViewPager and getData then use the header views and adapters that initView creates.
		initView();
		initViewPager();
		getData(page);
		
		return rootView;
	}

	/**
	 * 创建Fragment,保存所属的Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mActivity is set by the time initView and getData
		// use it.
		mActivity = getActivity();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		header = LayoutInflater.from(mActivity).inflate(
				R.layout.viewpage_header, null);
		tv_banner_title = (TextView) header
				.findViewById(R.id.homepage_point_tv_title);
		lv_point = (LinearLayout) header.findViewById(R.id.home_point_group);
		advdata = new ArrayList<AdvmentEntity>();
		hpadapter = new HpbannerAdapter(advdata, mActivity);
		mViewPager = (HpBannerViewPager) header.findViewById(R.id.home_viewpager);
		homePager_current_tv1 = (TextView) header
				.findViewById(R.id.homePager_current_tv1);
		homePager_current_tv2 = (TextView) header
				.findViewById(R.id.homepager_current_tv2);
		recipe = (ImageView) header.findViewById(R.id.recipe_iv);
		Reward = (ImageView) header.findViewById(R.id.xuanshang_iv);
		order = (ImageView) header.findViewById(R.id.yuyue_iv);
		forum = (ImageView) header.findViewById(R.id.luntan_iv);
		// The header is unselectable and occupies list position 0, which shifts every message
		// position by one; onItemClick subtracts the header count for this reason.
		xListView.addHeaderView(header, null, false);
		recipe.setOnClickListener(this);
		Reward.setOnClickListener(this);
		order.setOnClickListener(this);
		forum.setOnClickListener(this);
		// 赋值
		adapter = new Hp_Listview_Adapter(getActivity(), data);
		xListView.setAdapter(adapter);
		xListView.setPullRefreshEnable(true);
		// Load-more starts off; getData turns it on once data holds at least 10 entries.
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
	}

	/**
	 * Shared across calls; each getData overwrites both keys before sending.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * 访问网络获取数据
	 */
	private void getData(int page) {
		// The field is overwritten on each call, so a callback dismisses whichever HUD was shown
		// last.
		mProgressHUD = ProgressHUD.show(mActivity, "加载中", true, false, null);
		params.put("doctorId", Constants.doctorId);
		params.put("page", page + "");
		DoctorNetWorkUtils.getInstance().PATIENTLEAVE(params,
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						mProgressHUD.dismiss();
						LogUtil.logD("--=-=" + response);
						// An empty reply changes nothing: the HUD is already dismissed and the
						// list and labels stay as they were.
						if (!response.equals("")) {
							try {
								JSONObject json = new JSONObject(response);
								JSONArray array = json
										.getJSONArray("messages");
								// Hands the raw array to LeaveActivity.cache before parsing; the
								// flag uses the page parameter, not the field, and is true only
								// for page 1.
								LeaveActivity.cache(array, page == 1);
								if (array.length() == 0) {
									Toast.makeText(mActivity, "没有留言了", Toast.LENGTH_SHORT).show();
								} else {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.optJSONObject(i);
										String content = obj
												.optString("content");
										String id = obj.optString("id");
										// messageTime is read as a string and parsed as epoch
										// milliseconds; a missing or non-numeric value throws, the
										// catch below ends this page, and entries already added
										// stay in data.
										String myformat = format
												.format(new Date(
														new Long(
																obj.optString("messageTime"))));
										// optJSONObject gives null when there is no patient
										// object, and the optString call on it then throws into
										// the same catch.
										JSONObject object = obj
												.optJSONObject("patient");
										String userId = object
												.optString("userId");
										String name = object
												.optString("name");

										HomperEntity entity = new HomperEntity(
												content, myformat, id, userId,
												name);
										data.add(entity);
									}
								}
								// Both labels show data.size(), the total across all loaded pages,
								// for example 23 after pages of 10, 10 and 3.
								setdata();
								// Based on the running total, so after pages of 10 and 3 (13
								// entries) load-more stays enabled.
								if (data.size() >= 10) {
									xListView.setPullLoadEnable(true);
								} else {
									xListView.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								mProgressHUD.dismiss();
							}
						}
					}

					private void setdata() {
						homePager_current_tv1.setText("今日总共有"
								+ data.size() + "位客户留言");
						homePager_current_tv2.setText("患者留言消息("
								+ data.size() + ")");

					}

					@Override
					public void onFailure(HttpException error) {
						// Undoes the page increment; data and the list are left as they were.
						HomePagerFragment.this.page--;
						mProgressHUD.dismiss();

					}
				});

	}
	
	/**
	 * Starts the given activity with no extras and no result expected.
	 */
	private void jump(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	// 获取轮播图数据
	private void initViewPager() {

		DoctorNetWorkUtils.getInstance().Advertisement(
				new RequestDataCallback() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							JSONArray array = json.getJSONArray("adverts");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								String imageUrl = obj.optString("imageUrl");
								String adName = obj.optString("adName");
								String adUrl = obj.optString("adUrl");
								String id = obj.optString("id");
								AdvmentEntity entity = new AdvmentEntity(id,
										imageUrl, adName, adUrl);
								advdata.add(entity);
							}
							// The adapter is attached only after advdata is filled, so the pager
							// first lays out with the full advert list.
							mViewPager.setAdapter(hpadapter);
							SetPoint(advdata.size());
							// The first message of the auto-advance chain is posted only after a
							// successful parse, so a failed or unparsable advert reply leaves the
							// banner still.
							mHandler.sendEmptyMessageDelayed(0, 5000L);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error) {
						// Failure only logs, so there are no dots and no auto-advance.
						LogUtil.logD(error + "");

					}
				});

	}

	private void SetPoint(int size) {
		// 没有广告时不创建小白点
		if (size == 0) {
			return;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A single params object with a 10-pixel right margin is shared by all the dots.
		params.rightMargin = 10;
		for (int i = 0; i < size; i++) {
			view = new ImageView(mActivity);
			view.setImageResource(R.drawable.selector_home_point);
			view.setLayoutParams(params);
			list_point.add(view);
			view.setEnabled(false);
			tv_banner_title.setText(advdata.get(0).getAdName());
			list_point.add(view);
			lv_point.addView(view);
		}
		// The view field tracks the enabled dot; the listener disables it before choosing the
		// next.
		view = list_point.get(0);
		view.setEnabled(true);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				view.setEnabled(false);
				// SetPoint returns early when there are no adverts, so size is non-zero here; for
				// example, with 3 adverts, item 7 gives index 1.
				view = list_point.get(position % advdata.size());
				view.setEnabled(true);
				updateIntroAndDot();
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			// 页面滚动状态发生改变时执行
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 更新文本内容，小白点
	private void updateIntroAndDot() {
		// For example, item 5 with 3 adverts gives advert 2, whose name becomes the title; only
		// child 2 of lv_point stays enabled.
		int currentPage = mViewPager.getCurrentItem() % advdata.size();
		tv_banner_title.setText(advdata.get(currentPage).getAdName());
		for (int i = 0; i < lv_point.getChildCount(); i++) {
			lv_point.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	/**
	 * Fragment的点击事件
	 */
	@Override
	public void onClick(View v) {
		// The recipe, xuanshang and yuyue images each open their own activity through jump.
		switch (v.getId()) {
		case R.id.recipe_iv:
			jump(RecipelHallActivity.class);
			break;
		case R.id.xuanshang_iv:
			jump(XuanShangActivity.class);
			break;
		case R.id.yuyue_iv:
			jump(ReservationActivity.class);
			break;
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param rootview
	 *            根视图
	 */
	private void initTitle(View rootview) {
		TextView title_person_tv = (TextView) rootview
				.findViewById(R.id.title_person_tv);
		title_person_tv.setText("首页");
		ImageView backImg = (ImageView) rootview
				.findViewById(R.id.title_back_img);
		// Hidden, but its listener would still finish the host activity.
		backImg.setVisibility(View.INVISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onRefresh() {
		// The list is emptied and redrawn before the request, so old entries vanish at once;
		// onLoad then stops the indicators right away, without waiting for the reply.
		page =1;
		data.clear();
		adapter.notifyDataSetChanged();
		getData(page);
		onLoad();
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the banner's self-posting chain; the next view's adverts start a new one.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops both the refresh and load-more indicators and sets the refresh-time label to a fixed
	 * text.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request. An empty page is still counted; a failed one is not.
		page++;
		getData(page);
		onLoad();
		LogUtil.logD("加载更多.....");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Turns a list position into a data index: the first message sits at position 1 and
		// becomes index 0.
		position -= xListView.getHeaderViewsCount();
		String userid = data.get(position).getUserId();
		String leaveid = data.get(position).getId();
		String content = data.get(position).getContent();
		String patientname = data.get(position).getName();
		String public_time = data.get(position).getMessageTime();
		Intent intent = new Intent(mActivity,
				LeaveActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("leaveid", leaveid);
		intent.putExtra("content", content);
		intent.putExtra("patientname", patientname);
		intent.putExtra("public_time", public_time);
		// Assumes 10 messages per page: index 23 gives 23/10+1 = 3, sent as the string "3".
		intent.putExtra("page", position / 10 + 1 + "");
		startActivityForResult(intent, REQUESTCODE);

	}
}
