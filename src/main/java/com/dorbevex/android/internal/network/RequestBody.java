/*
 * Holds a request payload that is either a JSON object or a file; each constructor sets one field,
 * and the getter for the other returns null.
 */
package com.dorbevex.android.internal.network;

import java.io.File;

import org.json.JSONObject;

public class RequestBody
{
    private JSONObject json;
    private File file;

    RequestBody(JSONObject json)
    {
        this.json = json;
    }

    public File getFile()
    {
        return this.file;
    }

    public JSONObject getJson()
    {
        return this.json;
    }

    RequestBody(File file)
    {
        this.file = file;
    }
}
