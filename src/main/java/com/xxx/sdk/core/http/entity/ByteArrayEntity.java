/*
 * A request body and its Content-Type, sent by HttpClient.post as given.
 */
package com.xxx.sdk.core.http.entity;

/**
 * 原样发送的请求体及其 Content-Type
 */
public class ByteArrayEntity {
    private final byte[] content;
    private final String contentType;

    public ByteArrayEntity(byte[] content, String contentType) {
        // The array is kept by reference, so changing it before the request is sent changes the
        // body.
        this.content = content;
        this.contentType = contentType;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }
}
