/*
 * Uploads one coach program as a synchronous POST to the coach resource on the configured host. It
 * authenticates with an appid header and access_token, app and locale query parameters. The body
 * is the field-ordered JSON built by CoachServerProgramSchema.toOrderedJson, and the result is the
 * service response's text, or null when the call fails.
 */
package com.jalsalix.networking.request;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.request.config.CoachBackupConfig;
import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;

public class CoachBackupRequest extends AbstractNetworkRequest<String> {

    private CoachBackupConfig config;

    public CoachBackupRequest(CoachBackupConfig config) {
        super(CoachServerProgramSchema.class, config);
        this.config = config;
    }

    @Override
    public String loadDataFromNetwork() {
        String host = config.getHost();
        String lang = config.getLocale();
        String appId = config.getAppId();
        String accessToken = config.getAccessToken();

        // The timeout comes from the config, while retries are handled by the policy set in
        // AbstractNetworkRequest.
        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForCoach(host),
                NikeServiceRequest.ServiceRequestMethod.POST,
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,
                config.getTimeout());

        request.addHeader("appid", appId);
        request.addQueryParameter("access_token", accessToken);
        request.addQueryParameter("app", appId);
        request.addQueryParameter("locale", lang);
        // The config must carry a schema, because only its wrapped program field is serialized; a
        // null program makes toOrderedJson return null, so the body is null.
        request.setPostData(CoachServerProgramSchema.toOrderedJson(config.getCoachProgramSchema().program),
                "application/json");

        ServiceResult result = request.execute(false);

        // A null or non-OK result becomes null instead of an exception, so callers must check the
        // returned string for null.
        return result != null && result.isOk() ? result.toString() : null;
    }
}
