package com.obmerel.worker.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parameters of a request: a form-encoded POST body or a GET query. */
public class HttpResParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Insertion order is kept, so parameters go out in put order. Putting a key again replaces its
	 * value but keeps its first place.
	 */
	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	/** A null value is sent as "". */
	public void put(String key, String value) {
		mParams.put(key, value == null ? "" : value);
	}

	private List<NameValuePair> getList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	public HttpEntity getEntity() {
		// Encoded as UTF-8, so Chinese text reaches the server as UTF-8 percent escapes.
		return new UrlEncodedFormEntity(getList(), UTF_8);
	}

	/** "?k=v&k=v", or "" when there is no parameter. */
	public String getParamString() {
		// put("a","1") then put("b","x y") gives "?a=1&b=x+y".
		return mParams.isEmpty() ? "" : "?" + URLEncodedUtils.format(getList(), UTF_8);
	}
}
