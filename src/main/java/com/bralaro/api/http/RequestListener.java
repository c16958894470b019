package com.bralaro.api.http;

/**
 * Callbacks of HttpRequest.start, delivered on the main thread of the request's context.
 */
public interface RequestListener {

	void requestDidStart(HttpRequest sender);

	void requestDidSuccess(HttpRequest sender, String content);

	void requestDidFailed(HttpRequest sender);
}
