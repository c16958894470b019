package com.bralaro.api.http;

import com.bralaro.define.AppDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * An HttpRequest whose parameters follow the given body, URL-encoded as a form.
 */
public class FormRequest extends HttpRequest {

	public FormRequest(String method, String url, String body) {
		super(method, url, body);
		contentType = "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * A null value, such as a player field that is not set yet, is sent empty.
	 */
	public void addParam(String name, String value) {
		try {
			body += (body.length() == 0 ? "" : "&") + URLEncoder.encode(name, "UTF-8") + "="
					+ URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void addIntParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	public void setAppDefine(AppDefine define) {
		addParam("customer_id", define.getCustomerId());
	}
}
