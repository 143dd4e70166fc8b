/*
 * Stand-in for the app's server (see ApiServer): the calls of the app's own request classes about
 * runs and the user's app: sync of runs with their GPX, the activity summary, run details, tags,
 * shoes, deleting a run, profile stats, the header with the unread count, the app version and push
 * token, coach program backups, weather, short links, partner apps and the settings file with the
 * latest version code.
 */
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class RunsApi implements ApiServer.Api {

    private static final String[] CONDITIONS = {"sunny", "partly cloudy", "cloudy", "rain"};

    private final Store store;

    private RunsApi(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        RunsApi api = new RunsApi(server.store());
        server.route("POST", "/v2\\.0/me/sync", true, "sync", api);
        server.route("POST", "/v2\\.0/me/sync/complete", true, "syncComplete", api);
        server.route("GET", "/v1\\.0/me/sync/status", true, "syncStatus", api);
        server.route("GET", "/v2\\.0/me/activities/summary", true, "summary", api);
        server.route("GET", "/v2\\.0/me/activities/id/([^/]+)", true, "details", api);
        server.route("DELETE", "/v1\\.0/me/activities/([^/]+)", true, "delete", api);
        server.route("POST", "/v1\\.0/me/activities/tagging/tags", true, "tags", api);
        server.route("DELETE", "/v1\\.0/me/activities/tagging/custom", true, "retireShoe", api);
        server.route("PUT", "/v1\\.0/me/profile", true, "profile", api);
        server.route("GET", "/v1\\.0/me/oneplusheader", true, "header", api);
        server.route("POST", "/v2\\.0/me/sport/app/([^/]+)", true, "appVersion", api);
        server.route("POST", "/v2\\.0/me/devicetoken/(refresh|remove)", true, "pushToken", api);
        server.route("POST", "/v1\\.0/me/coach/backup", true, "coachBackup", api);
        server.route("GET", "/v1\\.0/me/coach/backup", true, "coachRestore", api);
        server.route("GET", "/nsl/weather/get", true, "weather", api);
        server.route("GET", "/url/shorten", true, "shorten", api);
        server.route("GET", "/s/([0-9]+)", false, "shortLink", api);
        server.route("GET", "/plus/v3/apps", true, "partnerApps", api);
        server.route("GET", "/gps_android_settings\\.json", false, "settings", api);
    }

    @Override
    public ApiServer.Reply handle(String route, ApiServer.Call call) throws Exception {
        Store.User user = call.user;
        if ("sync".equals(route)) {
            return sync(call);
        } else if ("syncComplete".equals(route)) {
            String syncId = store.newId();
            store.syncs.put(syncId, user.upmId);
            return ApiServer.Reply.ok(Json.obj("syncId", syncId));
        } else if ("syncStatus".equals(route)) {
            // Runs are processed as they arrive, so every known sync is complete
            String syncId = call.param("syncId");
            if (syncId != null && !user.upmId.equals(store.syncs.get(syncId))) {
                throw new ApiServer.ApiError(404, "notFound", "No sync " + syncId);
            }
            return ApiServer.Reply.ok(Json.obj("syncId", syncId, "allProcessingComplete", true));
        } else if ("summary".equals(route)) {
            return ApiServer.Reply.ok(summary(call));
        } else if ("details".equals(route)) {
            Store.Run run = ownRun(call, call.groups[0]);
            Map<String, Object> activity = activity(run, true);
            if ("true".equals(call.param("getGps"))) {
                activity.put("geo", geo(run));
            }
            return ApiServer.Reply.ok(Json.obj("activity", activity));
        } else if ("delete".equals(route)) {
            if (!store.deleteRun(user, call.groups[0])) {
                throw new ApiServer.ApiError(404, "notFound", "No activity " + call.groups[0]);
            }
            user.updated = System.currentTimeMillis();
            return ApiServer.Reply.ok(Json.obj("activityId", call.groups[0], "result", "success"));
        } else if ("tags".equals(route)) {
            return tags(call);
        } else if ("retireShoe".equals(route)) {
            Store.Shoe shoe = user.shoes.get(call.required("customTagName"));
            if (!"SHOES".equals(call.param("customTagType")) || shoe == null) {
                throw new ApiServer.ApiError(404, "notFound", "No shoe " + call.param("customTagName"));
            }
            shoe.retired = true;
            user.updated = System.currentTimeMillis();
            return ApiServer.Reply.ok(Json.obj("result", "success"));
        } else if ("profile".equals(route)) {
            return profile(call);
        } else if ("header".equals(route)) {
            return ApiServer.Reply.ok(Json.obj("userInfo", Json.obj("concatenatedName", user.displayName(),
                    "totalLifetimeFuel", store.totals(user.upmId).fuel, "unreadNotifications", store.unread(user.upmId))));
        } else if ("appVersion".equals(route)) {
            String version = Json.str(call.json(), "appversion");
            if (version == null) {
                throw new ApiServer.ApiError(400, "missingParameter", "appversion is required");
            }
            user.appVersion = version;
            return ApiServer.Reply.ok(Json.obj("success", "0", "app", call.groups[0], "appversion", version));
        } else if ("pushToken".equals(route)) {
            // A refreshed token is kept (again); removing one that is not kept fails
            String token = call.required("devicetoken");
            boolean done = "refresh".equals(call.groups[0]) ? user.pushTokens.add(token) || user.pushTokens.contains(token)
                    : user.pushTokens.remove(token);
            return ApiServer.Reply.ok(Json.obj("result", done ? "success" : "failure"));
        } else if ("coachBackup".equals(route)) {
            Map<String, Object> program = Json.map(call.json(), "program");
            String programId = program == null ? null
                    : Json.str(program, "programId") != null ? Json.str(program, "programId") : Json.str(program, "programID");
            if (programId == null) {
                throw new ApiServer.ApiError(400, "invalidProgram", "A program with a programId is required");
            }
            user.coachPrograms.put(programId, program);
            return ApiServer.Reply.ok(Json.obj("programId", programId, "result", "success"));
        } else if ("coachRestore".equals(route)) {
            List<Object> programs = new ArrayList<Object>();
            for (Map<String, Object> program : user.coachPrograms.values()) {
                programs.add(Json.obj("program", program));
            }
            return ApiServer.Reply.ok(Json.obj("programList", programs));
        } else if ("weather".equals(route)) {
            return ApiServer.Reply.nsl(Json.obj("Weather", weather(Double.parseDouble(call.required("lat")),
                    Double.parseDouble(call.required("lon")), System.currentTimeMillis())));
        } else if ("shorten".equals(route)) {
            String longUrl = call.required("longUrl");
            String code = null;
            for (Map.Entry<String, String> entry : store.shortUrls.entrySet()) {
                code = entry.getValue().equals(longUrl) ? entry.getKey() : code;
            }
            if (code == null) {
                code = store.newId();
                store.shortUrls.put(code, longUrl);
            }
            return ApiServer.Reply.ok(Json.obj("shortUrl", call.base() + "/s/" + code, "longUrl", longUrl));
        } else if ("shortLink".equals(route)) {
            String longUrl = store.shortUrls.get(call.groups[0]);
            if (longUrl == null) {
                throw new ApiServer.ApiError(404, "notFound", "No link " + call.groups[0]);
            }
            return ApiServer.Reply.redirect(longUrl);
        } else if ("partnerApps".equals(route)) {
            // No partner app is registered with this stand-in, so the catalog is empty
            return ApiServer.Reply.ok(new ArrayList<Object>());
        }
        return ApiServer.Reply.ok(Json.obj("versionCode", store.latestVersionCode));
    }

    private ApiServer.Reply sync(ApiServer.Call call) throws Exception {
        ApiServer.Part runPart = call.parts().get("run");
        if (runPart == null) {
            throw new ApiServer.ApiError(400, "missingParameter", "The multipart part run is required");
        }
        Map<String, Object> upload;
        try {
            upload = Json.parseObject(runPart.text());
        } catch (RuntimeException e) {
            throw new ApiServer.ApiError(400, "invalidJson", e.getMessage());
        }
        ApiServer.Part gpx = call.parts().get("gpxXML");
        Store.Run run = store.addRun(call.user, upload, gpx == null ? null : gpx.text(), call.header("appid"));
        call.user.updated = System.currentTimeMillis();
        return ApiServer.Reply.ok(Json.obj("deviceGroupConfigId", "GPSANDROID",
                "devices", ApiServer.listOf(Json.obj("type", "GPSANDROID", "deviceId", call.user.deviceId)),
                "lastActivityStartTime", store.runsOf(call.user.upmId).get(0).startTime,
                "activities", ApiServer.listOf(Json.obj("type", "RUN", "activityId", run.activityId))));
    }

    /**
     * The user's runs (newest first; start and end pick a slice), their achievements, shoes,
     * lifetime totals and user data. The lightweight form leaves out runs and achievements.
     */
    private Map<String, Object> summary(ApiServer.Call call) {
        Store.User user = call.user;
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (!"true".equals(call.param("lightweight"))) {
            List<Store.Run> runs = store.runsOf(user.upmId);
            int start = Math.max(0, Math.min(call.intParam("start", 0), runs.size()));
            int end = Math.max(start, Math.min(call.intParam("end", runs.size()), runs.size()));
            List<Object> activities = new ArrayList<Object>();
            for (Store.Run run : runs.subList(start, end)) {
                activities.add(Json.obj("activity", activity(run, false)));
            }
            result.put("activities", activities);
            result.put("achievements", store.achievements(user.upmId));
        }
        Map<String, Object> shoes = new LinkedHashMap<String, Object>();
        for (Store.Shoe shoe : user.shoes.values()) {
            shoes.put(shoe.name, Json.obj("distance", store.shoeDistance(user.upmId, shoe.name), "retired", shoe.retired));
        }
        result.put("custom", Json.obj("SHOES", shoes));
        Store.Totals totals = store.totals(user.upmId);
        Map<String, Object> lifetime = Json.obj("run", totals.runs, "distance", totals.distance,
                "duration", totals.duration, "calorie", totals.calories, "totalFuel", totals.fuel,
                "runFarthest", totals.farthest, "longestRunDuration", totals.longest,
                "averagePace", totals.distance > 0 ? totals.duration / totals.distance : 0.0,
                "lastUpdated", user.updated);
        for (Object[] best : Store.FASTEST) {
            Long time = totals.fastest.get(best[0]);
            lifetime.put((String) best[1], time == null ? 0L : time);
        }
        result.put("lifetimeTotals", lifetime);
        List<Object> preferences = new ArrayList<Object>();
        for (Map<String, Object> preference : user.preferences) {
            preferences.add(Json.obj("appId", preference.get("application"),
                    "preferenceName", preference.get("preferenceName"), "preferenceValue", preference.get("preferenceValue")));
        }
        result.put("userData", Json.obj("plusId", user.plusId, "upmId", user.upmId, "firstName", user.firstName,
                "lastName", user.lastName, "gender", user.gender, "height", user.height, "weight", user.weight,
                "preferences", preferences));
        return result;
    }

    private Map<String, Object> activity(Store.Run run, boolean details) {
        Map<String, Object> tags = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> tag : run.tags.entrySet()) {
            if ("shoes".equals(tag.getKey())) {
                Store.Shoe shoe = store.users.get(run.upmId).shoes.get(tag.getValue());
                tags.put("SHOES", Json.obj("name", tag.getValue(), "distance", store.shoeDistance(run.upmId, tag.getValue()),
                        "retired", shoe != null && shoe.retired));
            } else {
                tags.put(tag.getKey(), tag.getValue());
            }
        }
        long heartRate = 0;
        long minHeartRate = 0;
        long maxHeartRate = 0;
        int counted = 0;
        for (Store.Split split : run.kmSplits) {
            if (split.heartRate > 0) {
                heartRate += split.heartRate;
                minHeartRate = counted == 0 ? split.heartRate : Math.min(minHeartRate, split.heartRate);
                maxHeartRate = Math.max(maxHeartRate, split.heartRate);
                counted++;
            }
        }
        Map<String, Object> activity = Json.obj("activityId", run.activityId, "activityType", "RUN",
                "timeZone", run.timeZone, "dstOffset", run.dstOffset, "sourceType", run.sourceType,
                "startTimeUtc", Store.iso(run.startTime), "startTimeGmt", Store.iso(run.startTime), "status", "complete",
                "activeTime", run.duration / 1000, "appId", run.appId, "tags", tags,
                "metrics", Json.obj("totalDistance", run.distance, "totalDuration", run.duration,
                        "totalCalories", run.calories, "totalFuel", run.fuel, "totalSteps", run.steps,
                        "averagePace", run.distance > 0 ? run.duration / run.distance : 0.0,
                        "averageHeartRate", counted == 0 ? 0 : heartRate / counted,
                        "minimumHeartRate", minHeartRate, "maximumHeartRate", maxHeartRate));
        if (details) {
            activity.put("snapshots", Json.obj("kmSplits", splits(run, run.kmSplits),
                    "mileSplits", splits(run, run.mileSplits)));
            List<Object> streams = new ArrayList<Object>();
            for (Store.Stream stream : run.streams) {
                streams.add(Json.obj("startTimeOffset", 0, "intervalMetric", stream.intervalMetric,
                        "intervalUnit", stream.intervalUnit, "type",
                        stream.metricType == null ? null : stream.metricType.toUpperCase(Locale.ENGLISH),
                        "values", stream.values));
            }
            activity.put("dataStreams", streams);
        }
        return activity;
    }

    private static Map<String, Object> splits(Store.Run run, List<Store.Split> splits) {
        List<Object> datasets = new ArrayList<Object>();
        long time = run.startTime;
        for (Store.Split split : splits) {
            time += split.duration;
            datasets.add(Json.obj("duration", split.duration, "distance", split.distance, "heartRate", split.heartRate,
                    "paceMsPerKm", (double) split.pace, "gpsLat", split.lat, "gpsLong", split.lon, "time", time));
        }
        return Json.obj("datasets", datasets);
    }

    /** The track of the run's GPX with its elevation gain and loss. */
    private static Map<String, Object> geo(Store.Run run) {
        List<Object> waypoints = new ArrayList<Object>();
        double gain = 0;
        double loss = 0;
        Store.Point previous = null;
        for (Store.Point point : run.waypoints) {
            waypoints.add(Json.obj("lat", point.lat, "lon", point.lon, "ele", point.ele, "time", point.time));
            if (previous != null) {
                gain += Math.max(0, point.ele - previous.ele);
                loss += Math.max(0, previous.ele - point.ele);
            }
            previous = point;
        }
        String coordinate = run.waypoints.isEmpty() ? null
                : run.waypoints.get(0).lat + "," + run.waypoints.get(0).lon;
        return Json.obj("coordinate", coordinate, "elevationGain", gain, "elevationLoss", loss, "waypoints", waypoints);
    }

    private Store.Run ownRun(ApiServer.Call call, String activityId) {
        Store.Run run = store.runs.get(activityId);
        if (run == null || !run.upmId.equals(call.user.upmId)) {
            throw new ApiServer.ApiError(404, "notFound", "No activity " + activityId);
        }
        return run;
    }

    /** Sets the tags of a run: LOCATION, EMOTION, WEATHER, TERRAIN, NOTE, shoes, temperature. */
    private ApiServer.Reply tags(ApiServer.Call call) {
        Map<String, Object> body = call.json();
        Store.Run run = ownRun(call, Json.str(body, "activityId"));
        for (Object item : Json.list(body, "tags")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> tag = (Map<String, Object>) item;
            String type = Json.str(tag, "type");
            String value = Json.str(tag, "value");
            if (type == null || value == null) {
                continue;
            }
            type = type.toLowerCase(Locale.ENGLISH);
            run.tags.put(type, value);
            if ("shoes".equals(type) && !call.user.shoes.containsKey(value)) {
                Store.Shoe shoe = new Store.Shoe();
                shoe.name = value;
                call.user.shoes.put(value, shoe);
            }
        }
        call.user.updated = System.currentTimeMillis();
        return ApiServer.Reply.ok(Json.obj("activityId", run.activityId, "result", "success"));
    }

    /** Height, weight, gender ("m" or "f") and the app preferences (userAppPreferences). */
    private ApiServer.Reply profile(ApiServer.Call call) {
        Map<String, Object> body = call.json();
        Store.User user = call.user;
        if (body.get("height") != null) {
            user.height = Json.num(body, "height");
        }
        if (body.get("weight") != null) {
            user.weight = Json.num(body, "weight");
        }
        if ("m".equals(Json.str(body, "gender")) || "f".equals(Json.str(body, "gender"))) {
            user.gender = Json.str(body, "gender");
        }
        for (Object item : Json.list(body, "userAppPreferences")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> preference = (Map<String, Object>) item;
            for (int i = user.preferences.size() - 1; i >= 0; i--) {
                if (String.valueOf(user.preferences.get(i).get("preferenceName")).equals(Json.str(preference, "preferenceName"))) {
                    user.preferences.remove(i);
                }
            }
            user.preferences.add(preference);
        }
        user.updated = System.currentTimeMillis();
        return ApiServer.Reply.ok(Json.obj("result", "success", "height", user.height, "weight", user.weight,
                "gender", user.gender));
    }

    /**
     * The weather by a plain rule: warmest at the equator, a season that follows the hemisphere
     * (warmest in July in the north), and a sky that turns with the day and the place; snow at
     * freezing.
     */
    static Map<String, Object> weather(double lat, double lon, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // Unlike a real weather service, which reports observed conditions, this stub computes the
        // same made-up figures for any given place and day. For example, at latitude 40 on day 196
        // the cosine is 1 and the season term is min(12, 40/5) = 8, so the temperature is round(27
        // - 0.007*1600 + 8) = round(23.8) = 24. At latitude -40 the season term is subtracted
        // instead, giving round(7.8) = 8.
        double season = Math.cos(2 * Math.PI * (day - 196) / 365.0) * Math.min(12.0, Math.abs(lat) / 5.0);
        long temperature = Math.round(27 - 0.007 * lat * lat + (lat >= 0 ? season : -season));
        String condition = temperature <= 0 ? "snow"
                : CONDITIONS[(int) ((Math.floor(Math.abs(lat)) + Math.floor(Math.abs(lon)) + day) % CONDITIONS.length)];
        return Json.obj("weatherCondition", condition, "temperature", temperature, "temperatureStr", temperature + " C",
                "latitude", lat, "longitude", lon);
    }
}
