/*
 * Unchecked failure of a KUFALA submission. Along with its cause or message, it carries the
 * request payload and the response body, so the catcher can log what was sent and what came back.
 */
package com.pj.kufala;

public class KufalaException extends RuntimeException {

    private String payload;
    /**
     * This is null when the failure came before any response was read.
     */
    private String responseBody;
    
    public KufalaException(String payload, String responseBody, Throwable t) {
        super(t);
        this.payload = payload;
        this.responseBody = responseBody;
    }

    public KufalaException(String payload, String responseBody, String message) {
        super(message);
        this.payload = payload;
        this.responseBody = responseBody;
    }
    public String getPayload() {
        return payload;
    }
    public String getResponseBody() {
        return responseBody;
    }
    
}
