/*
 * Turns the text of a smart-response JSON document into a SmartResponsePackage. The top-level
 * "specification" array becomes one AndSpecification. Each entry of the "features" array becomes a
 * SmartFeature with its own AND-combined specification, its commands and an update frequency.
 * Single specifications are created by the caller's SpecificationBuilder from each entry's type,
 * requires key and name/value conditions, and entries the builder returns null for are dropped.
 * Resource paths of type dynamicResource get user and client placeholders filled from
 * OneNikeContext at parse time.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.util.json.JSONUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DefaultSmartResponseParser is the default implementation of SmartResponseParser
 * 
 */
public class DefaultSmartResponseParser implements SmartResponseParser {

	private SmartDataProvider smartDataProvider;
	
	public DefaultSmartResponseParser(LocationService locationService){
		// Wraps the location service in the default data provider, which answers current-date and
		// current-location lookups.
		smartDataProvider = new DefaultSmartDataProvider(locationService);		
	}
	
	private Specification getPackageLevelSpecification(JSONObject SmartResponse, SpecificationBuilder verticalSpecificationBuilder) throws ParseException, JSONException {
		List<Specification> items = new ArrayList<Specification>();
		
		// The cast fails if "specification" is not an array. If every entry is dropped, the empty
		// list reaches AndSpecification, whose constructor rejects it with an exception.
		JSONArray jSONsArray = (JSONArray) SmartResponse.get("specification");
    	
		for (int i = 0; i < jSONsArray.length(); i++) {
    		JSONObject jSON = jSONsArray.getJSONObject(i);
    		
    		// Each entry needs a "conditions" array: an absent key makes get throw JSONException,
    		// and a value that is not an array fails the cast.
    		JSONArray conditions = (JSONArray) jSON.get("conditions");
    		Specification specification = verticalSpecificationBuilder.createSpecification(
    				JSONUtil.checkStringJson(jSON, "type"), 
    				JSONUtil.checkStringJson(jSON, "requires"),
    				getConditions(conditions));
   
    		if (specification != null) {
    			items.add(specification);
    		}
		}		
		
		return new AndSpecification(items);
	}
	
	private List<SpecificationCondition> getConditions(JSONArray conditionsJSON) throws JSONException {
		List<SpecificationCondition> items = new ArrayList<SpecificationCondition>();
		
		for (int i = 0; i < conditionsJSON.length(); i++) {
    		JSONObject jSON = conditionsJSON.getJSONObject(i);
    		
    		// Each condition is a name/value string pair, and the builder decides which names it
    		// reads.
    		SpecificationCondition oneConditionItem = new SpecificationCondition(
    				JSONUtil.checkStringJson(jSON, "name"), 
    				JSONUtil.checkStringJson(jSON, "value"));
    		items.add(oneConditionItem);
		}
		
		return items;
	}
	
	private List<SmartCommand> getCommands(JSONArray commands) throws JSONException {
		List<SmartCommand> items = new ArrayList<SmartCommand>();
		
		for (int i = 0; i < commands.length(); i++) {
    		JSONObject jSON = commands.getJSONObject(i);

    		// Each command needs a "resources" array; getJSONArray throws JSONException when that
    		// key is missing or is not an array.
    		SmartCommand smartCommand = new SmartCommand(JSONUtil.checkStringJson(jSON, "type"), getResources(jSON.getJSONArray("resources")));
    		items.add(smartCommand);
		}
		
		return items;
	}
	
	private List<SmartFeatureResource> getResources(JSONArray resources) throws JSONException {
		List<SmartFeatureResource> items = new ArrayList<SmartFeatureResource>();
		
		for (int i = 0; i < resources.length(); i++) {
    		JSONObject jSON = resources.getJSONObject(i);	
    		
    		String path = JSONUtil.checkStringJson(jSON, "path");
    		
    		// Type "file" maps to FILE, "dynamicResource" maps to DYNAMIC_RESOURCE with
    		// placeholder substitution, and any other value maps to RESOURCE.
    		SmartResourceType resourceType = null;
    		if (JSONUtil.checkStringJson(jSON, "type").equals( "file")){
    			resourceType = SmartResourceType.FILE;
    		}else if (JSONUtil.checkStringJson(jSON, "type").equals( "dynamicResource")){
    			resourceType = SmartResourceType.DYNAMIC_RESOURCE;
    			
    			User user = OneNikeContext.getInstance().getUser();
    			
    			// String.replace swaps every literal occurrence. For example, "/u/${userId}/feed"
    			// with user id 42 becomes "/u/42/feed". With no signed-in user it becomes
    			// "/u//feed", because each placeholder is replaced by an empty string.
    			if (user != null){
	    			path = path.replace("${userId}", user.getUserIdentity().getUserId());
	    			path = path.replace("${appId}", OneNikeContext.getInstance().getClientConfig().getAppId());
	    			path = path.replace("${locale}", OneNikeContext.getInstance().getClientConfig().getLocale());
	    			path = path.replace("${accessToken}", user.getUserIdentity().getAuthenticationTicket().getAccessToken());
    			}else{
    				path = path.replace("${userId}", "");
	    			path = path.replace("${appId}", "");
	    			path = path.replace("${locale}", "");
	    			path = path.replace("${accessToken}", "");
    			}
    		}else{
    			resourceType = SmartResourceType.RESOURCE;
    		}
    		
    		SmartFeatureResource smartFeatureResource1 = new SmartFeatureResource(
    					resourceType,
    					JSONUtil.checkStringJson(jSON, "name"),
    					path);
    		items.add(smartFeatureResource1);
		}
		return items;
	}
	
	
	/**
	 * Builds each entry the same way as the package-level version, but from a feature's own array,
	 * and again AND-combines the non-null results.
	 */
	private Specification getSpecification(JSONArray specifications, SpecificationBuilder verticalSpecificationBuilder) throws ParseException, JSONException {
		List<Specification> items = new ArrayList<Specification>();
		
		for (int i = 0; i < specifications.length(); i++) {
    		JSONObject jSON = specifications.getJSONObject(i);
    		
    		Specification specification = verticalSpecificationBuilder.createSpecification(
    				JSONUtil.checkStringJson(jSON, "type"), 
    				JSONUtil.checkStringJson(jSON, "requires"),
    				getConditions(jSON.getJSONArray("conditions")));
    		
    		if (specification != null) {
    			items.add(specification);
    		}
		}		
		
		return new AndSpecification(items);
	}

	private List<SmartFeature> getFeatures(JSONObject SmartResponse, SpecificationBuilder verticalSpecificationBuilder) throws ParseException, JSONException {
		List<SmartFeature> items = new ArrayList<SmartFeature>();
		
		JSONArray jSONsArray = (JSONArray) SmartResponse.get("features");

		for (int i = 0; i < jSONsArray.length(); i++) {
    		JSONObject jSON = jSONsArray.getJSONObject(i);
    		
    		JSONArray specification = (JSONArray) jSON.get("specification");
    		
    		JSONArray commands = (JSONArray) jSON.get("commands");
    		
    		// An unknown or differently cased string leaves the frequency null, which SmartFeature
    		// accepts. "Secondly" is mapped to Minutely.
    		UpdateFrequency updateFrequency = null;
    		String update = JSONUtil.checkStringJson(jSON, "updateFrequency");
    		if(update.equals("Secondly")){
    			updateFrequency = UpdateFrequency.Minutely;
    		}else if(update.equals("Minutely")){
    			updateFrequency = UpdateFrequency.Minutely;
    		}else if(update.equals("Hourly")){
    			updateFrequency = UpdateFrequency.Hourly;
    		}else if(update.equals("Daily")){
    			updateFrequency = UpdateFrequency.Daily;
    		}else if(update.equals("Weekly")){
    			updateFrequency = UpdateFrequency.Weekly;
    		}else if(update.equals("Monthly")){
    			updateFrequency = UpdateFrequency.Monthly;
    		}else if(update.equals("Yearly")){
    			updateFrequency = UpdateFrequency.Yearly;
    		}
    		
    		SmartFeature smartFeature = new SmartFeature(
    					JSONUtil.checkStringJson(jSON, "name"),
    					getSpecification(specification, verticalSpecificationBuilder),
    					getCommands(commands),
    					updateFrequency
    					);
    		items.add(smartFeature);
		}
		
		return items;
	}
	
	@Override
	public SmartResponsePackage getSmartResponsePackage(String SmartResponseString, 
			String contentPackageId,
			String packageInstalationLocation, 
			String packageVersion,
			SpecificationBuilder verticalSpecificationBuilder) throws ParseException, JSONException {
		
		JSONObject SmartResponse = new JSONObject(SmartResponseString);
    	
    	// The raw JSON text is passed along with the parsed package-level specification and the
    	// feature list.
    	return new SmartResponsePackage(
    			SmartResponseString, 
    			contentPackageId,
    			packageInstalationLocation,
    			getPackageLevelSpecification(SmartResponse, verticalSpecificationBuilder),
    			getFeatures(SmartResponse, verticalSpecificationBuilder));
	}
}
