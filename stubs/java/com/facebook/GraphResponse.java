// Stand-in for the Facebook SDK's GraphResponse (what LoginActivity reads).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getRawResponse() {
        return jsonObject == null ? null : jsonObject.toString();
    }
}
