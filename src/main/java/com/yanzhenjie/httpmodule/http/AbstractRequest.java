/*
 * Base for requests that sign their parameters and turn an HTTP reply into a Result. Before
 * sending, onPreExecute joins the String parameters in key order, URL-encodes that text into the
 * auth header, and adds device and version headers. parseResponse sorts the reply by status code.
 * For a 200 with a body it hands the decoded text to the subclass's getResult, and any exception
 * there becomes a format-error Result.
 */
package com.yanzhenjie.httpmodule.http;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.garridex.xiaoshi.utils.Utils;
import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取对象的抽象请求
 *
 * @param <T> 数据类型
 */
public abstract class AbstractRequest<T> extends RestRequest<Result<T>> {

	public AbstractRequest(String url, RequestMethod requestMethod) {
		super(url, requestMethod);
	}

	@Override
    public void onPreExecute() {
		MultiValueMap<String, Object> multiValueMap = getParamKeyValues();

		// Only String values enter the signature; Binary and other values are skipped. A key with
		// several values is listed once per value, but the map keeps the last one, so a="1",
		// a="3", b="2" join as a=3&a=3&b=2.
		List<String> keyList = new ArrayList<>();
		Map<String, String> keyValueMap = new HashMap<>();
		for (Map.Entry<String, List<Object>> paramsEntry : multiValueMap.entrySet()) {
			String key = paramsEntry.getKey();
			List<Object> values = paramsEntry.getValue();
			for (Object value : values) {
				if (value instanceof String) {
					keyList.add(key);
					keyValueMap.put(key, (String) value);
				} else if (value instanceof Binary) {
				}
			}
		}

		Collections.sort(keyList);
		StringBuilder paramsBuilder = new StringBuilder();
		for (String key : keyList) {
			String value = keyValueMap.get(key);
			paramsBuilder.append(key).append("=").append(value).append("&");
		}
		String params = "";
		if (paramsBuilder.length() > 0) {
			// Drops the trailing &. With no String parameters, params stays empty and the auth
			// header is empty as well.
			params = paramsBuilder.toString().substring(0, paramsBuilder.length() - 1);
		}
		Logger.e("params: " + params);
		// URLEncoder also escapes = and &, so a=1&b=2 becomes a%3D1%26b%3D2.
		String auth = urlEncode(params);
		addHeader("auth", auth);
		addHeader("mv", Utils.getOsVersionName());
		addHeader("v", Utils.getAppVersionName());
		addHeader("tid", Utils.getDeviceID());
		addHeader("os", "android");
		addHeader("device", Build.BRAND + Utils.getModelInfo());
	}

	// 对参数进行URL编码
	private String urlEncode(String params) {
		// On an encoding failure the text is returned unencoded. utf-8 is a charset every Java
		// runtime must support, so this path is not expected to run.
		try {
			params = URLEncoder.encode(params, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public Result<T> parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
		Result<T> result;
		int responseCode = responseHeaders.getResponseCode();
		// A 200 counts as success only with a non-empty body; a 200 with an empty body falls
		// through to the final else.
		if (responseCode == 200 && (responseBody != null && responseBody.length > 0)) {
			String responseString = com.yanzhenjie.nohttp.rest.StringRequest.parseResponseString(responseHeaders, responseBody);
			try {
				T o = getResult(responseString);
				result = new Result<>(true, o, responseHeaders, null);
			} catch (Exception e) {
				String message = "服务器返回数据格式错误，请稍后重试";
				result = new Result<>(false, null, responseHeaders, message);
			}
		} else if (responseCode >= 400) {
			String responseString = com.yanzhenjie.nohttp.rest.StringRequest.parseResponseString(responseHeaders, responseBody);
			String message = "服务器发生错误，请稍后重试";
			try {
				// If the body is not JSON, the default text stays. If it is JSON without a message
				// key, message becomes null.
				message = JSON.parseObject(responseString).getString("message");
			} catch (Exception e) {
			}
			result = new Result<T>(false, null, responseHeaders, message);
		} else {
			String message = "服务器返回数据格式错误，请稍后重试";
			result = new Result<T>(false, null, responseHeaders, message);
		}
		return result;
	}

	/**
	 * 转成指定的对象
	 *
	 * @param responseString 服务器响应
	 */
	protected abstract T getResult(String responseString) throws Exception;
}
