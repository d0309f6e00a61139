/*
 * A request whose result is the raw 200 response text, with addNull helpers that add a parameter
 * only when it has a value.
 */
package com.yanzhenjie.httpmodule.http;

import android.text.TextUtils;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 返回字符串结果的请求
 */

public class StringRequest extends AbstractRequest<String> {

	public StringRequest(String url, RequestMethod requestMethod) {
		super(url, requestMethod);
	}

	@Override
	protected String getResult(String responseString) throws Exception {
		return responseString;
	}

	public void addNull(String key, String value) {
		// Both null and empty strings are skipped, so they neither reach the server nor enter the
		// auth signature.
		if (!TextUtils.isEmpty(value))
			add(key, value);
	}

	public void addNull(String key, Integer value) {
		if (value != null)
			add(key, value.intValue());
	}

	public void addNull(String key, Double value) {
		if (value != null)
			add(key, value.doubleValue());
	}

	public void addNull(String key, Long value) {
		if (value != null)
			add(key, value.longValue());
	}
}
