/*
 * Holds the outcome of one alias request: a status code, the raw body and its parsed JSON object
 * when there is one, or the exception that stopped the request. Values decoded afterwards, such as
 * the reason code, status, alias context and technical number, go into a Bundle through setters.
 */
package com.orange.phone.business.alias.api;

import android.os.Bundle;

import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.StatusResponse;
import com.orange.phone.contact.ContactId;
import com.orange.phone.multiservice.MultiserviceHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliasHttpResponse
{
    private final int statusCode;
    private final String body;
    private final Exception exception;
    private final JSONObject json;
    /**
     * Created in each constructor, so the setters never meet null. Keys that were never set read
     * back as 0 for the reason code and as null for parcelables.
     */
    private final Bundle extras;

    public AliasHttpResponse(AliasHttpCommand method, int statusCode)
    {
        this(method, statusCode, null, null);
    }

    public void setReasonCode(int reasonCode)
    {
        extras.putInt("reason_code", reasonCode);
    }

    public int getReasonCode()
    {
        return extras.getInt("reason_code");
    }

    public JSONObject getJson()
    {
        return json;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setAliasContext(AliasContext aliasContext)
    {
        extras.putParcelable("aliasContext", aliasContext);
    }

    public AliasContext getAliasContext()
    {
        return extras.getParcelable("aliasContext");
    }

    public void setStatus(StatusResponse status)
    {
        extras.putParcelable("status", status);
    }

    public StatusResponse getStatus()
    {
        return extras.getParcelable("status");
    }

    public ContactId getTechnicalNumber()
    {
        return extras.getParcelable("technicalNumber");
    }

    public void setTechnicalNumber(ContactId contactId)
    {
        extras.putParcelable("technicalNumber", contactId);
    }

    /**
     * Decided from the status code alone by MultiserviceHttpClient.isErrorStatus; an exception
     * response is judged by its status 804.
     */
    public boolean isSuccessful()
    {
        return !MultiserviceHttpClient.isErrorStatus(statusCode);
    }

    @Override
    public String toString() {
        return "AliasHttpResponse{Exception=" + exception +
                            ", StatusCode=" + statusCode + ", Response=" + body + "}";
    }

    public AliasHttpResponse( AliasHttpCommand method, int statusCode, String body,
                              JSONObject json){
        this.statusCode = statusCode;
        this.body = body;
        this.exception = null;
        this.json = json;
        extras = new Bundle();
    }

    void handleArray( JSONArray array) {

    }

    /**
     * Used when the request could not be built: status is fixed at 804, and body and json stay
     * null.
     */
    public AliasHttpResponse(AliasHttpCommand method, Exception exception)
    {
        this.exception = exception;
        this.statusCode = 804;
        this.body=null;
        this.json = null;
        extras = new Bundle();
    }
}
