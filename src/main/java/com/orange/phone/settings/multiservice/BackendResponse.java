/*
 * Immutable result of a backend command. It holds either a code with an optional body and parsed
 * JSON, or an exception with code -7 and no body or JSON.
 */
package com.orange.phone.settings.multiservice;

import org.json.JSONObject;

public class BackendResponse {
    /**
     * Set to -7 by the exception constructor and taken from the caller otherwise.
     */
    private final int code;
    private final String body;
    private final String command;
    /**
     * Has no getter and is shown only through toString.
     */
    private final Exception exception;
    private final JSONObject json;

    /**
     * Code-only response, with the body and JSON left null.
     */
    public BackendResponse(final String command, final int code) {
        this(command, code, null, null);
    }

    public int getCode() {
        return code;
    }

    public String getCommand() {
        return command;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "BackendResponse{" +
                "Code=" + code +
                ", Body='" + body + '\'' +
                ", Command='" + command + '\'' +
                ", Exception=" + exception +
                '}';
    }

    public BackendResponse(final String command, final int code, final String body, final JSONObject json) {
        this.command = command;
        this.code = code;
        this.body = body;
        this.exception = null;
        this.json = json;
    }

    /**
     * Used when the request itself failed, so there is no body or JSON to keep.
     */
    public BackendResponse(final String command, final Exception exception) {
        this.command = command;
        this.exception = exception;
        this.code = -7;
        this.body = null;
        this.json = null;
    }
}
