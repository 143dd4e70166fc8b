package com.jalsalix.networking.service;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * A value object that encapsulates the results from the NikeService.
 */
public final class ServiceResult {
    /**
     * Left as 0 by the default constructor. Error results built by the factory below use -1.
     */
    private long id;
    private int statusCode;
    private JSONObject jsonResult;
    private InputStream inputStreamResult;
    private Exception error;
    private HttpEntity entity;

    public ServiceResult() {
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    public InputStream getInputStreamResult() {
        return inputStreamResult;
    }

    /**
     * The JSON and stream results are separate fields, and a request sets only one of them.
     */
    void setResult(JSONObject result) {
        this.jsonResult = result;
    }

    void setResult(InputStream result) {
        this.inputStreamResult = result;
    }

    public Exception getError() {
        return error;
    }

    void setError(Exception error) {
        this.error = error;
    }

    /**
     * Entity is needed for clean-up of streams
     *
     * @param entity the entity of the response
     */
    public void setEntity(HttpEntity entity) {
        // Only stream results need this. Without it, consume() does nothing.
        this.entity = entity;
    }

    /**
     * Make sure that the entity related to this service result is consumed
     */
    public void consume() {
        try {
            if (entity != null) {
                // Releases the connection held by an unread stream. The shared client has only
                // one.
                entity.consumeContent();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience method to return if the request was ok. Checks for errors and
     * status code.
     *
     * @return true if request was successful and status code was valid
     */
    public boolean isOk() {
        // Only 200 and 201 count as success. For example, a 204 or a set error gives false.
        return (statusCode == 200 || statusCode == 201) && error == null;
    }

    @Override
    public String toString() {
        return String.format("ServiceResult: id:%d status:%d error:%s result:%s",
                id,
                statusCode,
                error == null ? "none" : error.toString(),
                jsonResult == null ? "" : jsonResult.toString());
    }

    /**
     * Status -1 marks a result that never reached the server, distinct from 0 on a failed request.
     */
    public static ServiceResult buildErrorServiceResult(Exception error) {
        ServiceResult serviceResult = new ServiceResult();
        serviceResult.setError(error);
        serviceResult.setId(-1);
        serviceResult.setStatusCode(-1);
        return serviceResult;
    }

    public ServiceResult(long id,
                         int statusCode,
                         JSONObject jsonResult,
                         InputStream inputStreamResult,
                         HttpEntity entity,
                         Exception error) {
        this.setEntity(entity);
        this.setError(error);
        this.setId(id);
        this.setStatusCode(statusCode);
        this.setResult(jsonResult);
        this.setResult(inputStreamResult);
    }
}
