/*
 * Fetches backed-up coach programs with a synchronous GET to the same coach resource that
 * CoachBackupRequest posts to. It sends the same appid header and the same access_token, app and
 * locale query parameters. The JSON reply goes through CoachRestoreSchema and yields its list of
 * wrapped programs.
 */
package com.jalsalix.networking.request;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.networking.schema.coach.CoachRestoreSchema;
import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;

import java.util.List;

import org.json.JSONException;

public class CoachRestoreRequest extends AbstractNetworkRequest<List<CoachServerProgramSchema>> {

    private CoachRestoreConfig config;

    public CoachRestoreRequest(CoachRestoreConfig config) {
        super(CoachProgramSchema.class, config);
        this.config = config;
    }

    @Override
    public List<CoachServerProgramSchema> loadDataFromNetwork() throws JSONException {
        String host = config.getHost();
        String lang = config.getLocale();
        String appId = config.getAppId();
        String accessToken = config.getAccessToken();

        // The method and body are the only differences from the backup call, which uses POST with
        // a JSON body on the same URI.
        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForCoach(host),
                NikeServiceRequest.ServiceRequestMethod.GET,
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,
                config.getTimeout());

        request.addHeader("appid", appId);
        request.addQueryParameter("access_token", accessToken);
        request.addQueryParameter("app", appId);
        request.addQueryParameter("locale", lang);

        ServiceResult result = request.execute(false);

        // A null or non-OK result returns null. An OK reply without a programList key also yields
        // null, because the list is left unset. A malformed entry throws JSONException out of
        // loadDataFromNetwork.
        return (result != null && result.isOk()) ?
                CoachRestoreSchema.parse(result.getJsonResult()).programList : null;
    }
}
