/*
 * Uploads avatar bytes as one ".jpg" file part along with userId. A reply with state "OK" stores
 * its imageUrl in Constants.doctorimage; any other state returns false and leaves that field
 * unchanged.
 */
package com.zalvonex.doctor.ui;

import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.utils.UpLoadFileVideoUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

/** 头像上传，成功后更新 Constants.doctorimage */
public class UploadFile {
	private final String url;

	public UploadFile(String url) {
		this.url = url;
	}

	public boolean defaultUploadMethod(byte[] data, String name) throws IOException {
		JSONObject reply = UpLoadFileVideoUtils.post(url, Collections.singletonMap("userId", Constants.userid),
				Collections.singletonMap(name, data), ".jpg");
		if (!"OK".equals(reply.optString("state"))) {
			return false;
		}
		Constants.doctorimage = reply.optString("imageUrl");
		return true;
	}
}
