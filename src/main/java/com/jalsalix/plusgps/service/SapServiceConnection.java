/*
 * Handles one accessory socket connection: it parses incoming JSON requests, queues them on its
 * own background handler thread, and answers them either with a JSON config document or by asking
 * the helper to navigate to a screen. Before any traffic arrives, callers must call
 * setHandlerThread, which creates the handler and helper, and setRunServiceProvider, because
 * losing the connection and sending replies both read the provider's connectionsArray. When the
 * connection is lost, the instance removes itself from that array under connectionId and shuts
 * down its looper. After that it drops every later request, because mHandler is then null.
 */
package com.jalsalix.plusgps.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jalsalix.temp.Log;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SapServiceConnection extends SASocket {
    public static final String TAG = "SapServiceConnection";
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_NAME = "name";

    /**
     * Key under which the provider registers this connection. Replies look up the sending socket
     * by this key, and it is reset to 0 when the connection is lost.
     */
    public int connectionId;
    /**
     * Holds the most recent config document sent.
     */
    private String response = null;
    private Handler mHandler;
    Message dataMessage;
    private SapRunServiceProvider runServiceProvider;
    public SapServiceHelper sapServiceHelper;


    public SapServiceConnection() {
        super(SapServiceConnection.class.getName());
    }

    public void setHandlerThread() {
        sapServiceHelper = new SapServiceHelper();
        HandlerThread mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new SapHandler(mThread.getLooper());
    }

    public void setRunServiceProvider(SapRunServiceProvider provider) {
        this.runServiceProvider = provider;
    }

    @Override
    public void onError(int channelId, String errorString, int error) {
        Log.e("SapRunServiceProvider", "Connection is not alive ERROR: " + errorString + "  " + error);
    }

    @Override
    public void onReceive(int channelId, byte[] data) {
        Log.d("SapRunServiceProvider", "onReceive");
        // Without a handler, either before setHandlerThread or after the connection is lost,
        // incoming data is dropped silently.
        if (mHandler != null) {
            try {
                Log.d("SapRunServiceProvider", "================= >>>>>>>>>>>>>>>>>> Got JSON: " + new String(data));

                JSONObject json = new JSONObject(new String(data));
                // getInt throws if "id" is missing or not numeric, so such a message is only
                // logged in the catch below and never queued.
                final int id = json.getInt("id");

                Bundle bundle = new Bundle();
                // optString puts an empty string when a key is absent, so the bundle always has
                // both keys and processMessage's empty-bundle branch is not reached from this
                // path.
                bundle.putString(KEY_MESSAGE, json.optString("msg"));
                bundle.putString(KEY_NAME, json.optString("name"));

                // The request id becomes Message.what, which SapHandler uses as a filter, and the
                // bundle travels as Message.obj.
                dataMessage = mHandler.obtainMessage(id, bundle);
                mHandler.sendMessage(dataMessage);

            } catch (JSONException e) {
                Log.e("SapRunServiceProvider", "JSONException: ", e);
            }
        }
    }

    @Override
    @TargetApi(18)
    protected void onServiceConnectionLost(int reason) {
        Log.e("SapRunServiceProvider", "onServiceConectionLost  for peer = " + connectionId + "error code =" + reason);
        // Throws a NullPointerException if setRunServiceProvider was never called.
        if (runServiceProvider.connectionsArray != null) {
            runServiceProvider.connectionsArray.delete(connectionId);
        }

        connectionId = 0;
        // On API 18 and later, quitSafely still delivers messages that are already due before the
        // looper stops; older levels use quit, which drops everything still pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandler.getLooper().quitSafely();
        } else {
            mHandler.getLooper().quit();
        }
        mHandler = null;
    }

    public class SapHandler extends Handler {

        SapHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only positive ids are handled; a request with id 0 or a negative id is discarded
            // without a reply.
            if (msg.what > 0) {
                processMessage(msg.what, msg.obj);
            }
        }
    }

    public void processMessage(Integer id, Object msg) {

        Bundle msgData = (Bundle) msg;
        if (msgData == null || msgData.isEmpty()) {
            Log.e("SapRunServiceProvider", "Error: Recieved Data is empty");
        } else {
            String msgString = msgData.getString(KEY_MESSAGE);
            // Any message value other than these two commands is ignored without a log entry.
            if ("NR-get-data".equals(msgString)) {
                sendConfigDataResponse(id);
            } else if ("NR-goto-screen".equals(msgString)) {
                String screen4Navigation = msgData.getString(KEY_NAME);
                navigateToScreen(screen4Navigation, id);
            }
        }
    }

    protected void sendConfigDataResponse(int id) {
        // Replies go through the socket registered in the provider under connectionId, not through
        // this instance directly, so they are only sent while that registration exists.
        final SapServiceConnection con = runServiceProvider.connectionsArray.get(connectionId);
        if (con == null) {
            Log.e("SapRunServiceProvider", "Error, can not get HelloAccessoryProviderConnection handler");
        } else if (mHandler != null) {
            try {
                response = getConfigData(id);
                Log.d("SapRunServiceProvider", "============> About to send config data response");
                // Sent on channel 104; an IOException is only logged and the request is not
                // retried.
                con.secureSend(104, response.getBytes());
            } catch (IOException e) {
                Log.e("SapRunServiceProvider", "IOException: ", e);
            }
        }
    }

    /**
     * Builds the reply echoing the request id. A non-empty access token adds the profile and
     * settings fields, and a social token adds its sharing flags. A missing social token is sent
     * as an empty string, and with no access token both tokens are sent as empty strings. If a
     * JSONException occurs, the fields added so far are still returned.
     */
    protected String getConfigData(int id) {
        JSONObject json = new JSONObject();

        try {
            SapServiceConnection.this.addJsonValue(json, "version", 0.1);

            SapServiceConnection.this.addJsonValue(json, "id", id);
            SapServiceConnection.this.addJsonValue(json, "msg", "NR-get-data");

            String accessToken = sapServiceHelper.getAccessToken();
            // Example: with an access token of "" or null, the reply holds only version, id, msg
            // and the two empty tokens.
            if (accessToken != null && accessToken.length() > 0) {  //NOPMD
                SapServiceConnection.this.addJsonValue(json, "nike_token", accessToken);
                SapServiceConnection.this.addJsonValue(json, "nike_refresh_token", sapServiceHelper.getRefreshToken());
                SapServiceConnection.this.addJsonValue(json, "first_name", sapServiceHelper.getFirstName());
                SapServiceConnection.this.addJsonValue(json, "last_name", sapServiceHelper.getLastName());
                SapServiceConnection.this.addJsonValue(json, "total_miles", sapServiceHelper.getTotalMiles());
                SapServiceConnection.this.addJsonValue(json, "total_distance", sapServiceHelper.getTotalDistance());
                SapServiceConnection.this.addJsonValue(json, "distance_unit", sapServiceHelper.getDistanceUnit());
                SapServiceConnection.this.addJsonValue(json, "power_song", sapServiceHelper.getPowerSongName());
                SapServiceConnection.this.addJsonValue(json, "weight", sapServiceHelper.getWeight());
                SapServiceConnection.this.addJsonValue(json, "weight_unit", sapServiceHelper.getWeightUnit());
                SapServiceConnection.this.addJsonValue(json, "height", sapServiceHelper.getHeight());
                SapServiceConnection.this.addJsonValue(json, "height_unit", sapServiceHelper.getHeightUnit());
                SapServiceConnection.this.addJsonValue(json, "pause_on_incoming_calls", sapServiceHelper.getPauseOnIncomingCalls());
                SapServiceConnection.this.addJsonValue(json, "music_tied_to_run_controls", sapServiceHelper.getMusicTiedToRunControls());
                // Send facebook token if exists
                if (sapServiceHelper.getFacebookToken() != null) {
                    SapServiceConnection.this.addJsonValue(json, "fb_token", sapServiceHelper.getFacebookToken());
                    SapServiceConnection.this.addJsonValue(json, "fb_cheers_enabled", sapServiceHelper.isFacebookCheersOn());
                    SapServiceConnection.this.addJsonValue(json, "fb_connected", sapServiceHelper.isConnectedToFacebook());
                    SapServiceConnection.this.addJsonValue(json, "fb_map_share_enabled", sapServiceHelper.isMapShareToFacebookEnabled());
                    SapServiceConnection.this.addJsonValue(json, "fb_pace_share_enabled", sapServiceHelper.doesFacebookShareIncludePace());
                    SapServiceConnection.this.addJsonValue(json, "fb_show_headsup", sapServiceHelper.doesFacebookShareShowHeadsUp());
                } else {
                    SapServiceConnection.this.addJsonValue(json, "fb_token", "");
                }
            } else {
                SapServiceConnection.this.addJsonValue(json, "nike_token", "");
                SapServiceConnection.this.addJsonValue(json, "fb_token", "");
            }

        } catch (JSONException e) {
            Log.e("SapRunServiceProvider", "Could not generate JSON document", e);
        }

        return json.toString();
    }

    /**
     * Skips null values, so any helper getter that returns null leaves its key out of the reply
     * instead of writing a JSON null.
     */
    private <T> void addJsonValue(JSONObject json, String key, T value) throws JSONException {
        if (value != null)
            json.put(key, value);
    }

    protected void navigateToScreen(String name, int id) {
        Log.d("SapRunServiceProvider", "*****>>>>> Navigation request: " + name + " request ID: " + id);
        // Needs the run service provider for its base context and as the last argument, so
        // setRunServiceProvider must have been called.
        sapServiceHelper.navigateToScreen(runServiceProvider.getBaseContext(), name, id, runServiceProvider);
    }

}
