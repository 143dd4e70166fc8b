/*
 * Keeps a status and a JSON body in final fields, set by the constructor without checks; the
 * getters return them as given, null included.
 */
package com.jalsalix.oneplussdk.net.apigee;

import org.json.JSONObject;

/**
 * An HTTP status with its parsed JSON body.
 */
class JsonResponse {

    private final int status;
    private final JSONObject jsonObject;

    JsonResponse(int status, JSONObject jsonObject) {
        this.status = status;
        this.jsonObject = jsonObject;
    }

    int getStatus() {
        return status;
    }

    JSONObject getJsonObject() {
        return jsonObject;
    }
}
