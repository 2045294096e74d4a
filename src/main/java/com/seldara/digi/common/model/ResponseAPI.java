package com.seldara.digi.common.model;

/**
 * Envelope of every answer of the server: {"status": boolean, "message": String, "content": T},
 * plus the "responseCode" that some check-in answers carry. Gson fills the fields by their names.
 */
public class ResponseAPI<T> {
    private boolean status;
    private String message;
    private T content;
    private String responseCode;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
