/*
 * Base result object for API calls. Gson fills message and success from the JSON fields of those
 * names, while actionId and tag carry no SerializedName annotation and are set by callers through
 * the setters.
 */
package com.melromex.android.api.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("message") protected String message;
    @SerializedName("success") protected boolean success;
    /**
     * Starts as an empty string, so getActionId returns non-null until a caller explicitly sets
     * null.
     */
    private String actionId = "";
    private Object tag;

    public String getActionId() {
        return actionId;
    }

    public String getMessage() {
        return message;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
