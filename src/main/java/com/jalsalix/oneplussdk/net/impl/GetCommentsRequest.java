/*
 * Fetches a single comment by id and turns the JSON reply into a CommentResult. The constructor
 * formats the comment id into the COMMENT_GET URI. handleSuccess then takes one of two branches: a
 * body with a "NOP" object yields a result holding only that object's JSON as text, and otherwise
 * the "Comment" object's fields are copied into a builder. safeJsonIntrospection reads the
 * optional author-name fields.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;
import com.jalsalix.oneplussdk.social.CommentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:Retrieves single comment using the given comment identifier.
 * Parameters: String commentId 
 * 
 * Returns: commentresult
 * 
 */
public class GetCommentsRequest extends AbstractNslRequest<CommentResult> implements NslGetRequest<CommentResult> {

	/**
	 * Constructor : retrieve a single comment for the passed in comment id.
	 * Parameters: AbstractUserIdentity identity,String commentId
	 * 
	 * @param identity
	 *            The user identity.
	 * @param commentId
	 *            The comment id.
	 */
	public GetCommentsRequest(AbstractUserIdentity identity,String commentId) {
		super(String.format(NikePlusService.COMMENT_GET.getUri(), commentId), identity);
			}

	@Override
	protected CommentResult handleSuccess(JSONObject jsonResponse) throws JSONException {
		CommentResult result;
		// A "NOP" key marks a reply without comment data. Its object is printed to standard error
		// and its JSON string becomes the text, and no other builder field is set.
		if (jsonResponse.has("NOP")){
			JSONObject noData = (JSONObject)jsonResponse.get("NOP");
			System.err.println(noData);
			result=new CommentResult.CommentResultBuilder().withText(noData.toString()).build();
		}else{
			// get throws JSONException when "Comment" is absent, and the cast throws
			// ClassCastException when the value is not an object.
			JSONObject currentObject = (JSONObject) jsonResponse.get("Comment");
			
			JSONObject fromUser = (JSONObject) currentObject.get("fromUser");
			// Id, both user ids, text, context type, reference id and creation time are required,
			// and getString throws if any is missing. The three name fields from fromUser may be
			// absent.
			CommentResult.CommentResultBuilder builder = new CommentResult.CommentResultBuilder().withId(currentObject.getString("id"))
			.withUpmIdFrom(currentObject.getString("upmIdFrom")).withUpmIdTo(currentObject.getString("upmIdTo"))
			.withText(currentObject.getString("text")).withContextExperienceType(currentObject.getString("contextExperienceType"))
			.withReferenceId(currentObject.getString("referenceId")).withWhenCreated(currentObject.getString("whenCreated"))
			.withFirstName(safeJsonIntrospection(fromUser, "firstName")).withLastName(safeJsonIntrospection(fromUser, "lastName"))
			.withScreenName(safeJsonIntrospection(fromUser, "screenName"));
			result= builder.build();
		}
		
		return result;
	}
	
	/**
	 * Returns the key's string value, or null when the key is missing. A JSONException from
	 * getString is printed and also gives null, so a bad author field does not fail the whole
	 * comment.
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
