/*
 * Converts a Game model into the JSON body for creating a game. buildFrom copies the game's name,
 * type, players, start and end times and target into a new GameRequest, which callers can only get
 * this way because the constructor is private. toJson then serializes the request, converting each
 * metadata entry through GameMetadata.toJson. Start and end times are formatted in UTC through one
 * shared static formatter. The time zone offset comes from the default zone at the moment
 * buildFrom runs.
 */
package com.jalsalix.plusgps.running.games.model.json;

import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON POJO for creating a game.
 */
public class GameRequest {
    public String type;
    public String name;
    public String description;
    public String startTime;
    public String endTime;
    public String tzOffset;
    public String dstOffset;
    public Float targetValue;
    public List<String> members;
    public List<GameMetadata> metadata;

    /**
     * Shared by every buildFrom call. Its "ZZ" pattern writes the offset without a colon, so a UTC
     * instant formats like 2015-03-01T12:00:00+0000.
     */
    private static final DateFormat dateTimeParserNoMillis =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US);

    /**
     * The lists start empty rather than null, so toJson can loop over metadata and wrap members
     * without null checks.
     */
    private GameRequest() {
        this.description = "";
        this.tzOffset = "00:00";
        this.dstOffset = "00:00";
        this.members = new Vector<>();
        this.metadata = new Vector<>();
    }

    /**
     * Create a request JSONObject from the POJO.
     *
     * @param object GameRequest POJO to convert.
     * @return The game request POJO as a JSONObject.
     * @throws JSONException data failed validation.
     */
    public static JSONObject toJson(GameRequest object) throws JSONException {
        JSONObject jsonRequest = null;
        if (object != null) {
            jsonRequest = new JSONObject();
            jsonRequest.put("type", object.type);
            jsonRequest.put("name", object.name);
            jsonRequest.put("description", object.description);
            jsonRequest.put("startTime", object.startTime);
            jsonRequest.put("endTime", object.endTime);
            jsonRequest.put("tzOffset", object.tzOffset);
            jsonRequest.put("dstOffset", object.dstOffset);
            jsonRequest.put("targetValue", object.targetValue);
            // Each member is a friend id string, so the result is a JSON array of strings.
            jsonRequest.put("members", new JSONArray(object.members));
            JSONArray jsonMetadata = new JSONArray();
            for (GameMetadata curMeta : object.metadata) {
                jsonMetadata.put(GameMetadata.toJson(curMeta));
            }
            jsonRequest.put("metadata", jsonMetadata);
        }
        return jsonRequest;
    }

    public static class GameMetadata {
        public String startType;
        public Long duration;

        public GameMetadata() {
            startType = "CURRENT";
        }

        /**
         * Convert a metadata POJO to a JSONObject.
         *
         * @param object Metadata POJO to convert.
         * @return The metadata as a JSONObject.
         * @throws JSONException data failed validation.
         */
        public static JSONObject toJson(GameMetadata object) throws JSONException {
            JSONObject jsonStartMetadata = null;
            if (object != null) {
                jsonStartMetadata = new JSONObject();
                // Metadata keys are upper-case, unlike the top-level request keys.
                jsonStartMetadata.put("START_TYPE", object.startType);
                jsonStartMetadata.put("DURATION", object.duration);
            }
            return jsonStartMetadata;
        }
    }

    /**
     * Factory method to transform a Game model object into a GameRequest.
     *
     * @param game the model object to turn into a request
     * @return the game request
     */
    public static GameRequest buildFrom(Game game) {
        GameRequest request = new GameRequest();

        request.name = game.getName();
        // The description is replaced with the game name, overriding the empty default.
        request.description = game.getName();
        request.dstOffset = "00:00";
        request.type = game.getType().toString();
        request.tzOffset = getTimeZoneOffset();

        for (GameUser curUser : game.getPlayers()) {
            request.members.add(curUser.getUser().getFriendId());
        }

        // This must run before the two format calls below. getFormattedDate's Calendar zone change
        // does not alter the instant returned by getTime, so the output zone comes from this
        // formatter alone.
        dateTimeParserNoMillis.setTimeZone(TimeZone.getTimeZone("UTC"));
        request.startTime = getFormattedDate(game.getStartTime());
        request.endTime = getFormattedDate(game.getEndTime());
        request.targetValue = game.getTargetValue();

        GameMetadata metadata = new GameMetadata();
        // Duration is in milliseconds. For example, a game running exactly one day gives 86400000.
        metadata.duration = game.getEndTime().getTime() - game.getStartTime().getTime();
        request.metadata.add(metadata);

        return request;
    }

    /**
     * Formats the current moment's offset, including any daylight saving shift, and inserts a
     * colon before the last two characters. For example, -0800 becomes -08:00 and +0530 becomes
     * +05:30.
     */
    private static String getTimeZoneOffset() {
        SimpleDateFormat formatter = new SimpleDateFormat("Z", Locale.US);
        Date now = Calendar.getInstance().getTime();
        String originalOffset = formatter.format(now);
        return originalOffset.substring(0, originalOffset.length() - 2) + ":" + originalOffset.substring(originalOffset.length() - 2); // we want this: -08:00
    }

    private static String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateTimeParserNoMillis.format(calendar.getTime());
    }
}
