package com.elralix.android.client.app.api;

/**
 * The "status" object of an error response; code is the server's error code (102: wrong login or
 * password, 201: not found, ...).
 */
public class ApiError {

    public Integer code;

    public String description;

    @Override
    public String toString() {
        return "ApiError{code=" + code + ", description='" + description + "'}";
    }
}
