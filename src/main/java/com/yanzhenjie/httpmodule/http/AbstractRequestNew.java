/*
 * Base for requests whose server wraps replies in a JSON envelope. onPreExecute builds the same
 * sorted key=value string from String parameters as AbstractRequest, but sends it unencoded as the
 * auth header and adds no other headers. parseResponse accepts only status 200 and unwraps the
 * envelope. An errorCode of 1 passes the data field to getResult; anything else becomes a failed
 * Result carrying the server's message.
 */
package com.yanzhenjie.httpmodule.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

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
public abstract class AbstractRequestNew<T> extends RestRequest<Result<T>> {

	public AbstractRequestNew(String url, RequestMethod requestMethod) {
		super(url, requestMethod);
	}

	@Override
    public void onPreExecute() {
		MultiValueMap<String, Object> multiValueMap = getParamKeyValues();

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
			params = paramsBuilder.toString().substring(0, paramsBuilder.length() - 1);
		}
		// With parameters b="2" and a="1", the auth header is literally a=1&b=2.
		String auth = md5(params);
		addHeader("auth", auth);
	}

	// 参数原样返回
	private String md5(String params) {
		return params;
	}

	@Override
	public Result<T> parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
		Result<T> result;
		if (responseHeaders.getResponseCode() == 200) {
			// An empty 200 body counts as success with null data and skips getResult, so callers
			// must allow a null result.
			if (responseBody == null || responseBody.length == 0) {
				result = new Result<>(true, null, responseHeaders, null);
			} else {
				String responseString = com.yanzhenjie.nohttp.rest.StringRequest.parseResponseString(responseHeaders, responseBody);
				try {
					JSONObject bodyObject = JSON.parseObject(responseString);
					// getIntValue yields 0 when errorCode is missing, so such a reply fails. The
					// data field reaches getResult as its JSON text.
					if (bodyObject.getIntValue("errorCode") == 1) {
						String data = bodyObject.getString("data");
						T o = getResult(data);
						result = new Result<>(true, o, responseHeaders, null);
					} else {
						String message = bodyObject.getString("message");
						result = new Result<>(false, null, responseHeaders, message);
					}
				} catch (Exception e) {
					// Covers both unparsable bodies and exceptions thrown by getResult.
					String message = "服务器返回数据格式错误，请稍后重试";
					result = new Result<>(false, null, responseHeaders, message);
				}
			}
		} else {
			// Every non-200 status, 4xx and 5xx included, gets this fixed text, and the body is
			// not read.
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
