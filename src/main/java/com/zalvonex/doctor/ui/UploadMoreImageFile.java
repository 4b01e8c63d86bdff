/*
 * Sends text fields and files as one multipart post. File parts keep their own names, and the
 * reply JSON is returned as text.
 */
package com.zalvonex.doctor.ui;

import com.zalvonex.doctor.utils.UpLoadFileVideoUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/** 多张图片上传，返回服务器回复 */
public class UploadMoreImageFile {
	public String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		return UpLoadFileVideoUtils.post(url, params, files, ".jpg").toString();
	}
}
