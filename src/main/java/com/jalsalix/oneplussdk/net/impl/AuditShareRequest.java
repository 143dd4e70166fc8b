/*
 * Posts a share audit record: the constructor converts an AuditShareItem into one JSON string and
 * stores it as the single "object" form field, which getPostData then returns. The JSON wraps the
 * item's keyed attributes plus its share lists under "ShareContent". A successful response yields
 * TRUE without reading the body.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.KeyedParameters;
import com.jalsalix.oneplussdk.RequestUtils;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.social.AuditShareItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditShareRequest extends AbstractNslRequest<Boolean> implements NslPostRequest<Boolean> {

    protected static final String PARAM_OBJECT = "object";

    /**
     * Filled once during construction; the list itself stays mutable and is exposed to subclasses
     * and to getPostData callers.
     */
    protected List<NameValuePair> postData = new ArrayList<>();

    public AuditShareRequest(AbstractUserIdentity userIdentity,
                             AuditShareItem auditShareItem) {
        super(NikePlusService.USER_AUDIT_SHARE.getUri(), userIdentity);

        generatePostData(auditShareItem);
    }

    private void generatePostData(AuditShareItem auditShareItem) {
        JSONObject object = new JSONObject();

        try {
            // The item's own keyed fields form the base object, and the list-valued fields are
            // added onto it below.
            JSONObject attributesJsonObj = RequestUtils.keyedDataToJson(auditShareItem);

            // add in the shared items
            attributesJsonObj.put("shareDetail", createJsonArrayOfType("com.jalsalix.nsl.domain.ShareDetail", auditShareItem.getShareDetails()));
            // Each list is wrapped under its type name, e.g. {"com.jalsalix.nsl.domain.ShareTarget":
            // [...]}.
            attributesJsonObj.put("shareTarget", createJsonArrayOfType("com.jalsalix.nsl.domain.ShareTarget", auditShareItem.getShareTargets()));

            // optional stuff
            if (auditShareItem.getContributionContentActivity() != null) {
                // Added only when an activity name exists, giving
                // "contributionContent":{"activityName":...}.
                JSONObject contribution = new JSONObject();
                contribution.put("activityName", auditShareItem.getContributionContentActivity());
                attributesJsonObj.put("contributionContent", contribution);
            }

            // Tagged friends are optional too; when they are null the key is left out entirely.
            if (auditShareItem.getShareTaggedFriends() != null) {
                attributesJsonObj.put("shareTaggedFriends", createJsonArrayOfType("com.jalsalix.nsl.domain.ShareTaggedFriends", auditShareItem.getShareTaggedFriends()));
            }

            // build the final result
            object.put("ShareContent", attributesJsonObj);
        } catch (JSONException e) {
            // JSON failures become ClientServiceException, so the constructor throws and no
            // half-built request is returned.
            throw new ClientServiceException("Error building post data json for AuditShareRequest", e);
        }

        // The end result is one pair:
        // object={"ShareContent":{...,"shareDetail":{...},"shareTarget":{...}}}.
        postData.add(new BasicNameValuePair(PARAM_OBJECT, object.toString()));
    }

    /**
     * Wraps the converted collection in an object keyed by the given type name, giving {type:
     * converted collection}.
     */
    private JSONObject createJsonArrayOfType(String type, Collection<? extends KeyedParameters> keyedParametersCollection) throws JSONException {
        JSONObject returnObject = new JSONObject();
        returnObject.put(type, RequestUtils.collectionOfKeyedDataToJson(keyedParametersCollection));
        return returnObject;
    }

    @Override
    public List<NameValuePair> getPostData() {
        return postData;
    }

    @Override
    public List<MultipartContent> getMultipartData() {
        return null;
    }

    @Override
    protected Boolean handleSuccess(JSONObject successJson) {
        return Boolean.TRUE;
    }
}
