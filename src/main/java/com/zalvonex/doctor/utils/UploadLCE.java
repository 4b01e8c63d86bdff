/*
 * Uploads certificate image bytes with the stored doctorId, clinicId and certificate number. The
 * form field name for the number depends on prefKey, and an "OK" reply's imageUrl is saved under
 * prefKey.
 */
package com.zalvonex.doctor.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 证书图片上传，成功后把图片路径存到 prefKey */
public class UploadLCE {
	private final Context context;
	private final String url, prefKey;

	public UploadLCE(Context context, String url, String prefKey) {
		this.context = context;
		this.url = url;
		this.prefKey = prefKey;
	}

	public boolean defaultUploadMethod(byte[] data, String name, String number) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// Missing preferences are sent as empty strings.
		params.put("doctorId", Util.getString("doctorId", context));
		params.put("clinicId", Util.getString("clinicId", context));
		// Only prefKey "savacplmUrl" sends the number as certficateNum; every other key uses
		// doctorOccupatCertificNum.
		params.put("savacplmUrl".equals(prefKey) ? "certficateNum" : "doctorOccupatCertificNum", number);
		JSONObject reply = UpLoadFileVideoUtils.post(url, params, Collections.singletonMap(name, data), ".jpg");
		if (!"OK".equals(reply.optString("state"))) {
			return false;
		}
		Util.putString(prefKey, reply.optString("imageUrl"), context);
		return true;
	}
}
