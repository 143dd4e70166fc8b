/*
 * Sends runs to the sync API and follows up on the sync: one method uploads a run, one posts
 * completion and one queries status. The upload is a multipart POST. It holds the run serialized
 * to JSON by the shared Gson and, optionally, a GPX XML file as a second part. Every request
 * carries the access token from nslDao and the app ID header, and runs in the mode fixed at
 * construction.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.json.Run;
import com.jalsalix.temp.Log;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Implementation of the {@link SyncService}.
 */
public class SyncServiceImpl implements SyncService {

    /**
     * Log tag is the simple class name, SyncServiceImpl.
     */
    private static final String TAG = SyncServiceImpl.class.getSimpleName();

    private final NikeServiceRequest.ServiceRequestMode mode;
    private final NslDao nslDao;
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    public SyncServiceImpl(NikeServiceHostConfiguration nikeServiceHostConfiguration,
            NikeServiceRequest.ServiceRequestMode mode, NslDao nslDao) {
        this.mode = mode;
        this.nslDao = nslDao;
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
    }

    @Override
    public ServiceResult sync(Run run, File file, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForActivitySync(
                NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.POST, mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        // The run is serialized with the app-wide Gson, and the whole JSON string is written to
        // the debug log before it is attached.
        String tcxPostData = GsonProvider.instance().getGson().toJson(run);
        Log.d(TAG, "NikeServiceRequest (" + request.getId() + ") adding multipart: " + tcxPostData);
        // The JSON is encoded as UTF-8 bytes, a charset every Java platform supports. It is sent
        // as the part named run, with file name gps_android.txt and type application/json.
        request.addMultipart(tcxPostData.getBytes(Charset.forName("UTF-8")), "run", "gps_android.txt", "application/json");

        // With a null file only the run part is sent. Otherwise the file goes as part gpxXML,
        // named android_gpx.xml, with type application/xml.
        if (file != null) {
            Log.d(TAG, "NikeServiceRequest (" + request.getId() + ") adding multipart: " + file.getAbsolutePath());
            request.addMultipart(file, "gpxXML", "android_gpx.xml", "application/xml");
        }

        return request.execute(handler);
    }

    @Override
    public ServiceResult syncComplete(ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForActivitySyncComplete(
                NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.POST, mode);

        // Completion sends no body and no run or sync ID, only the token and the app ID header.
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        return request.execute(handler);
    }

    @Override
    public ServiceResult syncStatus(String syncId, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForSyncStatus(NikeHostFacade.getApiHostString(
                        nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("format", "json");
        // details=true is always sent. The syncId parameter is added only when syncId is
        // non-null.
        request.addQueryParameter("details", "true");
        if (syncId != null) {
            request.addQueryParameter("syncId", syncId);
        }

        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        return request.execute(handler);
    }

}
