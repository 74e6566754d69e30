package net.zenviza.http;

import java.io.UnsupportedEncodingException;

/**
 * Status code and raw body of a post; the body is only set for status 200.
 */
public class UploadResponse {
    private int statusCode;
    private byte[] body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Decodes the body with the given charset; null when there is no body.
     */
    public String readBody(String charset) throws UnsupportedEncodingException {
        return body == null ? null : new String(body, charset);
    }
}
