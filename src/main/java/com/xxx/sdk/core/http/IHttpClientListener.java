/*
 * Result of an HttpClient.post, delivered on the posting thread: the reply text or a bare failure.
 */
package com.xxx.sdk.core.http;

public interface IHttpClientListener {

    void onSuccess(String content);

    void onFail();
}
