package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;
import com.jalsalix.oneplussdk.social.CommentResult;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:Gets comments for given context experience.
 * Parameters: String contextExperienceType - type of entity on which comment appears. Allowed values are "Run" and "ActivityPost",
 *            String referenceId - referenceId of the entity,
 *            String upmId -identifier of the user 
 * 
 * Returns: List<CommentResult> 
 * 
 */
public class GetCommentListRequest extends AbstractNslRequest<List<CommentResult>> implements NslGetRequest<List<CommentResult>> {

	/**
	 * Constructor :Gets the comments for the given context experience.
	 * Parameters: AbstractUserIdentity identity,String contextExperienceType,String referenceId, String upmId
	 * 
	 * @param identity
	 *            The user identity.
	 * @param contextExperienceType
	 *            type of entity on which comment appears. Allowed values are "Run" and "ActivityPost",
	 * @param referenceId
	 *            referenceId of the entity,
	 * @param upmId 
	 *            identifier of the user
	 */
	public GetCommentListRequest(AbstractUserIdentity identity,String contextExperienceType, String referenceId, String upmId) {
		// String.format fills the template by position: context type, then reference id, then user
		// id. Reordering the arguments changes the request path.
		super(String.format(NikePlusService.COMMENT_GET_LIST.getUri(), contextExperienceType,referenceId,upmId), identity);
	}

	@Override
	protected List<CommentResult> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// Always returns a list, which is empty when "elements" is empty. A missing wrapper or
		// "elements" key throws JSONException instead.
		List<CommentResult> returnArray = new LinkedList<CommentResult>();
		
		dumpResponseIntoList(jsonResponse, returnArray);
		
		return returnArray;
		
	}

	private void dumpResponseIntoList(JSONObject jsonResponse, List<CommentResult> returnArray) throws JSONException{
		System.err.println(jsonResponse);
		// Comments sit under the "com.jalsalix.social.pagination.PaginatedCollection" object. get
		// throws if that key is absent, and the cast fails if the value is not an object.
		JSONObject collection = (JSONObject) jsonResponse.get("com.jalsalix.social.pagination.PaginatedCollection");
		JSONArray array = (JSONArray) collection.get("elements");
		// The list keeps the order of the response elements. One bad element throws and aborts the
		// whole list.
		for (int i=0;i<array.length();i++){
			JSONObject current = array.getJSONObject(i);
			returnArray.add(convertComment(current));
		}
	}
	
	/**
	 * fromUser and every field except the three names are required. A missing one makes get or
	 * getString throw.
	 */
	private CommentResult convertComment(JSONObject currentObject) throws JSONException{
		JSONObject fromUser = (JSONObject) currentObject.get("fromUser");
		CommentResult.CommentResultBuilder builder = new CommentResult.CommentResultBuilder().withId(currentObject.getString("id"))
		.withUpmIdFrom(currentObject.getString("upmIdFrom")).withUpmIdTo(currentObject.getString("upmIdTo"))
		.withText(currentObject.getString("text")).withContextExperienceType(currentObject.getString("contextExperienceType"))
		.withReferenceId(currentObject.getString("referenceId")).withWhenCreated(currentObject.getString("whenCreated"))
		.withFirstName(safeJsonIntrospection(fromUser, "firstName")).withLastName(safeJsonIntrospection(fromUser, "lastName"))
		.withScreenName(safeJsonIntrospection(fromUser, "screenName"));
		return builder.build();
	}
	
	/**
	 * Returns null when the key is absent or getString throws. The exception is printed, not
	 * rethrown, so name fields never fail the comment.
	 */
	private static String safeJsonIntrospection(JSONObject object,String key){
		String returnValue=null;
		try{
			if(object.has(key)){
				//todo create another method with default
				returnValue =object.getString(key);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return returnValue;
		
	}
}
