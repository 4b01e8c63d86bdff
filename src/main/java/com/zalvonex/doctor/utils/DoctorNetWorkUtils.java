/*
 * Wraps endpoints of one HTTP API as methods that each pick a fixed URL and HTTP method, then pass
 * the caller's parameter map and callback to doGet or doPost. Those two helpers drop null or
 * empty-string values and send the request asynchronously through the one HttpUtils taken from
 * AppContext. They then relay either the response body text or the HttpException to
 * RequestDataCallback. One instance is created eagerly and shared, and callers receive results
 * only through the callback, never as a return value.
 */
package com.zalvonex.doctor.utils;

import com.zalvonex.doctor.AppContext;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;
import java.util.Set;

/**
 * 网络请求的工具类
 */
public class DoctorNetWorkUtils {
	/**
	 * Built when the class is initialized, so AppContext.getapp() must already return a usable
	 * object the first time this class is touched, or construction fails.
	 */
	private static DoctorNetWorkUtils util = new DoctorNetWorkUtils();
	/**
	 * Fetched once in the constructor and reused for every request, so all calls share whatever
	 * configuration that HttpUtils carries.
	 */
	private HttpUtils httpUtils;

	/**
	 * Private, so getInstance is the only way to reach the shared instance.
	 */
	private DoctorNetWorkUtils() {
	    //构造方法，获得httpUtils
		httpUtils = AppContext.getapp().getHttpUtils();
	}

	public static DoctorNetWorkUtils getInstance() {
		return util;
	}
	
	/**
	 * 得到群组列表
	 * @param params
	 * @param callback
	 */
	public void GETGROUP(Map<String, Object> params,
			RequestDataCallback callback) {
		// 获得群组
		doPost("http://api.clinic.example/mydoctor/app/chat/groupListsByUserId/", params,
				callback);
	}
	/**
	 * 得到广告页面
	 * @param callback
	 */
	public void Advertisement(RequestDataCallback callback) {
		// Passes null params, so doGet skips the parameter loop and sends this URL unchanged.
		doGet("http://api.clinic.example/mydoctor/app/advert/getAdvertList", null,
				callback);
	}
	/**
	 * 完善用户信息
	 * @param params
	 * @param callback
	 */
	public void doctorinfo(Map<String, Object> params,
			RequestDataCallback callback) {
		// Each map entry becomes a form body field, and entries whose value is null or "" are left
		// out; for example {name:"Li", phone:""} sends only name.
		doPost("http://api.clinic.example/mydoctor/app/user/prefectUserInfo",
				params, callback);
	}

	/**
	 * 登录的接口
	 * @param params
	 * @param callback
	 */
	public void login(Map<String, Object> params, RequestDataCallback callback) {
		// 登录请求
		doPost("http://api.clinic.example/mydoctor/app/user/login", params, callback);
	}
	/**
	 * 选择医院
	 * @param callback
	 */
	public void chooseclinicname(RequestDataCallback callback) {
		doGet("http://api.clinic.example/mydoctor/app/user/getClinics", null,
				callback);
	}

	/**
	 * 选择科室
	 * @param callback
	 */
	public void choosekeshi(RequestDataCallback callback) {
		doGet("http://api.clinic.example/mydoctor/app/user/getDeparts", null,
				callback);
	}
	/**
	 * 处方库
	 * @param params
	 * @param callback
	 */
	public void getRecipeInfosByDepartId(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/recipeInfo/getRecipeInfosByDepartId",
				params, callback);
	}
	/**
	 * 按ID获取处方
	 * @param params
	 * @param callback
	 */
	public void getRecipeInfosById(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/recipeInfo/getRecipeInfosById",
				params, callback);
	}
	/**
	 * 按科室ID获取科室
	 * @param params
	 * @param callback
	 */
	public void getDepartByDepartId(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/recipeInfo/getDepartByDepartId",
				params, callback);
	}

	/**
	 * 获得预约数据
	 * @param params
	 * @param callback
	 */
	public void getAppointeds(Map<String, Object> params, RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/appointment/getAppointeds", params,
				callback);
	}
	/**
	 * 通过预约
	 * @param params
	 * @param callback
	 */
	public void okAppoint(Map<String, Object> params, RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/appointment/okAppointByPatientIdAndDoctorId", params,
				callback);
	}
	/**
	 * 获得已通过的预约
	 * @param params
	 * @param callback
	 */
	public void getOkAppoints(Map<String, Object> params, RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/appointment/getOkAppoints", params,
				callback);
	}
	/**
	 * 通过病人ID和医生ID结束预约
	 * @param params
	 * @param callback
	 */
	public void finishAppoint(Map<String, Object> params, RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/appointment/finishAppointByPatientIdAndDoctorId", params,
				callback);
	}

	/**
	 * 获得已结束的预约
	 * @param params
	 * @param callback
	 */
	public void getFinishAppoints(Map<String, Object> params, RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/appointment/getFinishAppoints", params,
				callback);
	}
	/**
	 * 得到我的病人
	 * @param params
	 * @param callback
	 */
	public void JIEBANGINFO(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/reward/getMyPatients", params,
				callback);
	}
	/**
	 * 获取已发布的悬赏
	 * @param params
	 * @param callback
	 */
	public void getPublishedReleases(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/reward/getPublishedReleases", params,
				callback);
	}
	
	/**
	 * 设置悬赏
	 * @param params
	 * @param callback
	 */
	public void setReward(Map<String, Object> params,
			RequestDataCallback callback){
		doPost("http://api.clinic.example/mydoctor/app/reward/setReward", params,
				callback);
	}
	/**
	 * 添加教育背景
	 * @param params
	 * @param callback
	 */
	public void JIAOYUBEIJING(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/doctor/addMedicalEducation", params,
				callback);
	}
	/**
	 * 我收藏的处方列表
	 * @param params
	 * @param callback
	 */
	public void MyCollect(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/favorite/myFavoriteRecipeInfoList", params,
				callback);
	}
	/**
	 * 得到留言列表
	 * @param params
	 * @param callback
	 */
	public void PATIENTLEAVE(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/message/getMyMessagesList", params,
				callback);
	}

	/**
	 * 得到好友列表
	 * @param params
	 * @param callback
	 */
	public void CONTACT_PEOPLE(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/chat/myGoodFriendList", params,
				callback);
	}

	/**
	 * 设置昵称
	 * @param params
	 * @param callback
	 */
	public void COMMIT_DOCTOR_NICK_NAME(Map<String, Object> params,
			RequestDataCallback callback) {
		doPost("http://api.clinic.example/mydoctor/app/user/updateUserName",
				params, callback);
	}

	/**
	 * Adds each non-empty entry to the URL as "&key=value" in the map's own iteration order, then
	 * issues the GET request.
	 */
	private void doGet(String requestUrl, Map<String, Object> params,
			final RequestDataCallback callback) {
		RequestParams rp = new RequestParams();
		if (params != null) {
			Set<Map.Entry<String, Object>> set = params.entrySet();
			for (Map.Entry<String, Object> entry : set) {
				// equals("") only matches an empty String, so non-String values such as the
				// Integer 0 or Boolean false are always kept.
				if (entry.getValue() != null && !entry.getValue().equals("")) {
					// GET请求把参数拼接到地址后面
					requestUrl += ("&" + entry.getKey() + "=" + String
							.valueOf(entry.getValue()));
				}
			}
		}
		// The query data travels in the URL, so no RequestParams object is passed to send.
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Because the callback is typed RequestCallBack<String>, result is the
						// response body already read as a String.
						callback.onSuccess(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the exception reaches the caller; the separate msg text is dropped,
						// so anything needed from it must be read from error.
						callback.onFailure(error);
					}
				});
	}

	/**
	 * Builds a form body using the same null and empty filter as doGet; a null map sends an empty
	 * RequestParams.
	 */
	private void doPost(String requestUrl, Map<String, Object> params,
			final RequestDataCallback callback) {
		RequestParams rp = new RequestParams();
		if (params != null) {
			Set<Map.Entry<String, Object>> set = params.entrySet();
			for (Map.Entry<String, Object> entry : set) {
				if (entry.getValue() != null && !entry.getValue().equals("")) {
					// String.valueOf turns any value into text, so an Integer 12 is sent as "12"
					// and a Boolean true as "true"; keys are used as given.
					rp.addBodyParameter(entry.getKey(),
							String.valueOf(entry.getValue()));
				}
			}
		}
		// send returns at once, and one of the callbacks below fires later when the request
		// completes.
		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						callback.onSuccess(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callback.onFailure(error);
					}
				});
	}
}
