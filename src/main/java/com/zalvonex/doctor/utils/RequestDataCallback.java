package com.zalvonex.doctor.utils;

import com.lidroid.xutils.exception.HttpException;

/**
 * 请求到服务器后的回调
 */
public interface RequestDataCallback {
	/**
	 * 成功
	 * @param json
	 */
	void onSuccess(String json);

	/**
	 * 失败
	 * @param error
	 */
	void onFailure(HttpException error);
}
