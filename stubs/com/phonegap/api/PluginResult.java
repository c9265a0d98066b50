/*
 * Stand-in for PhoneGap's plugin result (com.phonegap 1.x), which no package registry serves.
 * Written from its callers in this app.
 */
package com.phonegap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult
{
    public enum Status
    {
        /**
         * This stub has four statuses, so ERROR's ordinal is 3; PhoneGap's Status lists its
         * exception kinds before ERROR, so the status number the page receives differs from
         * PhoneGap's.
         */
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ERROR
    }

    private final Status mStatus;
    private final Object mMessage;
    private boolean mKeepCallback = false;

    public PluginResult(Status status)
    {
        this(status, (Object) null);
    }

    public PluginResult(Status status, String message)
    {
        this(status, (Object) message);
    }

    public PluginResult(Status status, int message)
    {
        this(status, (Object) message);
    }

    public PluginResult(Status status, boolean message)
    {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONObject message)
    {
        this(status, (Object) message);
    }

    private PluginResult(Status status, Object message)
    {
        mStatus = status;
        mMessage = message;
    }

    public void setKeepCallback(boolean keepCallback)
    {
        mKeepCallback = keepCallback;
    }

    /**
     * {"status": the status' ordinal, "message": the message or null, "keepCallback": …}
     */
    public String getJSONString()
    {
        try
        {
            return new JSONObject().put("status", mStatus.ordinal())
                    .put("message", mMessage == null ? JSONObject.NULL : mMessage)
                    .put("keepCallback", mKeepCallback).toString();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
