package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to delete a notification by setting its status to DELETED.
 */
public class DeleteNotificationRequest extends AbstractMspRequest<Boolean> implements MspPutJsonRequest<Boolean> {

    private String putData;

    /**
     * Constructor for DeleteNotificationRequest.
     * 
     * @param identity
     *            of the requesting user.
     * @param notificationId
     *            of the notification to be deleted
     */
    public DeleteNotificationRequest(AbstractUserIdentity identity, String notificationId) {
        // The notification is not removed by an HTTP DELETE. It is a PUT that sets its status to
        // DELETED.
        super(String.format(NikePlusService.NOTIFICATIONS_DELETE.getUri(), notificationId), identity);

        JSONObject obj = new JSONObject();
        try {
            // Body sent: {"status":"DELETED"}.
            obj.put("status", "DELETED");
            putData = obj.toString();
        } catch (JSONException e) {
            // If building the body throws, putData stays null.
            e.printStackTrace();
        }
    }

    @Override
    public String getPutData() {
        return putData;
    }

    @Override
    protected Boolean handleSuccess(JSONObject response) {
        return Boolean.TRUE;
    }

}
