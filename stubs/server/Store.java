/*
 * Stand-in for the app's server (see ApiServer): everything it keeps, in memory, and the rules
 * that derive answers from it: sessions, runs and their totals, records and trophies, friends and
 * invitations, leaderboards from the synced runs, games and their progress, notifications, coach
 * backups, linked networks, shares, images and short links. Callers hold the store's lock.
 */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps all the server's data in package-visible maps and lists, keyed by ids from a counter that
 * starts at 1000; newId is synchronized and the other methods are not. Totals, achievements,
 * trophies, shoe distance, leaderboards and game scores are all recomputed on each call from
 * runsOf, which returns a user's runs newest first. addRun and deleteRun call updateGames, so that
 * every game the user belongs to has its scores and ranks rebuilt at once; the results
 * notifications are sent only once, when a game first reports COMPLETED. Each session is indexed
 * twice, by access token and by refresh token, and refresh removes both of the old session's
 * entries before it issues a new one. Times are epoch milliseconds, and period boundaries are
 * computed in UTC.
 */
final class Store {

    /** Access tokens live an hour; the SDK refreshes them with the refresh token after that. */
    static final long ACCESS_TOKEN_MILLIS = 60L * 60L * 1000L;

    /** Distances (km) of the personal bests that the summary and the snapshot report. */
    static final Object[][] FASTEST = {
            {"RUNNING.AGG.FASTEST.1K", "fastest1K", 1.0},
            {"RUNNING.AGG.FASTEST.MILE", "fastest1M", 1.609344},
            {"RUNNING.AGG.FASTEST.5K", "fastest5K", 5.0},
            {"RUNNING.AGG.FASTEST.10K", "fastest10K", 10.0},
            {"RUNNING.AGG.FASTEST.HALF.MARATHON", "fastestHalfMarathon", 21.0975},
            {"RUNNING.AGG.FASTEST.MARATHON", "fastestMarathon", 42.195}};

    static final class User {
        String upmId;
        String plusId;
        String email;
        String password;
        String firstName;
        String lastName;
        String screenName;
        String gender = "f";
        String dateOfBirth;
        String visibility = "SOCIAL";
        String locationPrivacy = "PRIVATE";
        double height;
        double weight;
        String avatarFile;
        String deviceId;
        String appVersion;
        /** When the user's runs, tags or profile last changed; the summary reports it. */
        long updated;
        List<Map<String, Object>> preferences = new ArrayList<Map<String, Object>>();
        final Map<String, Link> networks = new LinkedHashMap<String, Link>();
        final Set<String> friends = new LinkedHashSet<String>();
        final Set<String> pushTokens = new LinkedHashSet<String>();
        final Map<String, Shoe> shoes = new LinkedHashMap<String, Shoe>();
        final Map<String, Map<String, Object>> coachPrograms = new LinkedHashMap<String, Map<String, Object>>();

        String displayName() {
            return (firstName + " " + lastName).trim();
        }
    }

    /** A user's link to an outside network, made on the link pages or by a token the app posts. */
    static final class Link {
        String network;
        String externalUserId;
        String accessToken;
        String secretKey;
        String email;
        long expires;
    }

    static final class Shoe {
        String name;
        boolean retired;
    }

    static final class Session {
        String accessToken;
        String refreshToken;
        String upmId;
        long expires;
    }

    static final class Split {
        long duration;
        double distance;
        long pace;
        long heartRate;
        Double lat;
        Double lon;
    }

    static final class Stream {
        String metricType;
        long intervalMetric;
        String intervalUnit;
        List<Object> values;
    }

    static final class Point {
        double lat;
        double lon;
        double ele;
        double time;
    }

    static final class Run {
        String activityId;
        String upmId;
        String appId;
        String timeZone;
        String dstOffset;
        String sourceType;
        long startTime;
        double distance;
        long duration;
        long calories;
        long fuel;
        long steps;
        long synced;
        final Map<String, String> tags = new LinkedHashMap<String, String>();
        final List<Split> kmSplits = new ArrayList<Split>();
        final List<Split> mileSplits = new ArrayList<Split>();
        final List<Stream> streams = new ArrayList<Stream>();
        final List<Point> waypoints = new ArrayList<Point>();

        boolean isManual() {
            return "MANUAL".equalsIgnoreCase(sourceType);
        }

        long end() {
            return startTime + duration;
        }
    }

    static final class Invite {
        String from;
        String to;
        long sent;
    }

    static final class ExternalInvite {
        String from;
        String email;
        String message;
        long sent;
    }

    static final class Member {
        String upmId;
        String status;
        double score;
        Long targetHit;
        Run lastRun;
        int rank;
    }

    static final class Game {
        String id;
        String type;
        String name;
        String description;
        String creator;
        long start;
        long end;
        double target;
        long duration;
        boolean resultsSent;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
    }

    static final class Comment {
        String id;
        String gameId;
        String from;
        String to;
        String text;
        long created;
    }

    static final class Notification {
        String id;
        String to;
        String from;
        String eventType;
        String title;
        String body;
        String status = "UNREAD";
        long created;
        long updated;
        final Map<String, String> params = new LinkedHashMap<String, String>();
    }

    static final class Image {
        String fileName;
        String contentType;
        byte[] data;
        int width;
        int height;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, Session> refreshTokens = new HashMap<String, Session>();
    final Map<String, Run> runs = new LinkedHashMap<String, Run>();
    final List<Invite> invites = new ArrayList<Invite>();
    final List<ExternalInvite> externalInvites = new ArrayList<ExternalInvite>();
    final Map<String, Game> games = new LinkedHashMap<String, Game>();
    final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    final Map<String, Notification> notifications = new LinkedHashMap<String, Notification>();
    final Map<String, Image> images = new HashMap<String, Image>();
    final Map<String, String> shortUrls = new HashMap<String, String>();
    final Map<String, String> syncs = new HashMap<String, String>();
    final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
    long latestVersionCode;
    private long nextId = 1000;

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    // ---------------------------------------------------------------- users and sessions

    User addUser(String email, String password, String firstName, String lastName, String screenName, String gender) {
        User user = new User();
        user.upmId = newId();
        user.plusId = newId();
        user.email = email;
        user.password = password;
        user.firstName = firstName;
        user.lastName = lastName;
        user.screenName = screenName;
        user.gender = gender;
        users.put(user.upmId, user);
        return user;
    }

    User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return user;
            }
        }
        return null;
    }

    User byNetwork(String network, String externalUserId, String accessToken) {
        for (User user : users.values()) {
            Link link = user.networks.get(network.toLowerCase(Locale.ENGLISH));
            if (link != null && (link.externalUserId.equals(externalUserId) || link.accessToken.equals(accessToken))) {
                return user;
            }
        }
        return null;
    }

    Session issue(User user) {
        Session session = new Session();
        session.upmId = user.upmId;
        session.accessToken = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        session.expires = System.currentTimeMillis() + ACCESS_TOKEN_MILLIS;
        sessions.put(session.accessToken, session);
        refreshTokens.put(session.refreshToken, session);
        return session;
    }

    /** A refresh token is used once: it ends its session and starts a new one. */
    Session refresh(String refreshToken) {
        Session old = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (old == null || !users.containsKey(old.upmId)) {
            return null;
        }
        sessions.remove(old.accessToken);
        return issue(users.get(old.upmId));
    }

    User userFor(String accessToken) {
        Session session = accessToken == null ? null : sessions.get(accessToken);
        if (session == null || session.expires < System.currentTimeMillis()) {
            return null;
        }
        return users.get(session.upmId);
    }

    Link link(User user, String network, String externalUserId, String accessToken, String secretKey, String email) {
        Link link = new Link();
        link.network = network.toLowerCase(Locale.ENGLISH);
        link.externalUserId = externalUserId != null ? externalUserId : user.upmId + "@" + link.network;
        link.accessToken = accessToken != null ? accessToken : UUID.randomUUID().toString();
        link.secretKey = secretKey;
        link.email = email != null ? email : user.email;
        link.expires = System.currentTimeMillis() + 60L * 24L * 60L * 60L * 1000L;
        user.networks.put(link.network, link);
        return link;
    }

    // ---------------------------------------------------------------- runs

    List<Run> runsOf(String upmId) {
        List<Run> result = new ArrayList<Run>();
        for (Run run : runs.values()) {
            if (run.upmId.equals(upmId)) {
                result.add(run);
            }
        }
        Collections.sort(result, new Comparator<Run>() {
            @Override
            public int compare(Run a, Run b) {
                return Long.compare(b.startTime, a.startTime);
            }
        });
        return result;
    }

    List<Run> runsBetween(String upmId, long from, long to) {
        List<Run> result = new ArrayList<Run>();
        for (Run run : runsOf(upmId)) {
            if (run.startTime >= from && run.startTime < to) {
                result.add(0, run);
            }
        }
        return result;
    }

    /** Stores a run as the sync call sends it (the app's upload model) with its optional GPX. */
    Run addRun(User user, Map<String, Object> upload, String gpx, String appId) {
        Run run = new Run();
        run.activityId = newId();
        run.upmId = user.upmId;
        run.appId = appId;
        run.synced = System.currentTimeMillis();
        run.timeZone = Json.str(upload, "timeZone");
        run.dstOffset = Json.str(upload, "dstOffset");
        run.sourceType = Json.str(upload, "sourceType");
        run.startTime = (long) Json.num(upload, "startTime");
        run.distance = Json.num(upload, "distance");
        run.duration = (long) Json.num(upload, "duration");
        run.calories = (long) Json.num(upload, "calories");
        run.fuel = (long) Json.num(upload, "fuel");
        run.steps = (long) Json.num(upload, "steps");
        for (Object item : Json.list(upload, "tags")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> tag = Json.map((Map<String, Object>) item, "ActivityTag");
            if (tag != null && Json.str(tag, "tagType") != null) {
                run.tags.put(Json.str(tag, "tagType").toLowerCase(Locale.ENGLISH), Json.str(tag, "tagTypeDetail"));
            }
        }
        Map<String, Object> summary = Json.map(upload, "summary");
        for (Object item : Json.list(summary, "snapShots")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> snapshot = (Map<String, Object>) item;
            List<Split> splits = "mileSplit".equals(Json.str(snapshot, "name")) ? run.mileSplits : run.kmSplits;
            for (Object serie : Json.list(snapshot, "dataSeries")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> metrics = Json.map((Map<String, Object>) serie, "metrics");
                Split split = new Split();
                split.duration = (long) Json.num(metrics, "duration");
                split.distance = Json.num(metrics, "distance");
                split.pace = (long) Json.num(metrics, "pace");
                split.heartRate = (long) Json.num(metrics, "heartRate");
                split.lat = metrics != null && metrics.get("GPSLAT") != null ? Json.num(metrics, "GPSLAT") : null;
                split.lon = metrics != null && metrics.get("GPSLON") != null ? Json.num(metrics, "GPSLON") : null;
                splits.add(split);
            }
        }
        for (Map<String, Object> component : components(summary)) {
            if (Json.str(component, "id") != null) {
                user.deviceId = Json.str(component, "id");
            }
        }
        if (user.deviceId == null) {
            user.deviceId = newId();
        }
        for (Object item : Json.list(upload, "detail")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> detail = (Map<String, Object>) item;
            Stream stream = new Stream();
            stream.metricType = Json.str(detail, "metricType");
            stream.intervalMetric = (long) Json.num(detail, "intervalMetric");
            stream.intervalUnit = Json.str(detail, "intervalUnit");
            stream.values = Json.list(detail, "value");
            run.streams.add(stream);
        }
        if (gpx != null) {
            readGpx(gpx, run.waypoints);
        }
        runs.put(run.activityId, run);
        updateGames(user.upmId);
        return run;
    }

    private static List<Map<String, Object>> components(Map<String, Object> summary) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Object item : Json.list(summary, "deviceConfig")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> component = Json.map((Map<String, Object>) item, "component");
            if (component != null) {
                result.add(component);
            }
        }
        return result;
    }

    /** Reads the track points of a GPX file: lat and lon attributes, ele and time elements. */
    static void readGpx(String gpx, List<Point> points) {
        int at = 0;
        while ((at = gpx.indexOf("<trkpt", at)) >= 0) {
            int end = gpx.indexOf("</trkpt>", at);
            if (end < 0) {
                break;
            }
            String point = gpx.substring(at, end);
            Point p = new Point();
            p.lat = parseDouble(attribute(point, "lat"));
            p.lon = parseDouble(attribute(point, "lon"));
            p.ele = parseDouble(element(point, "ele"));
            Long time = parseTime(element(point, "time"));
            p.time = time == null ? 0 : time / 1000.0;
            points.add(p);
            at = end;
        }
    }

    private static String attribute(String text, String name) {
        int at = text.indexOf(name + "=\"");
        return at < 0 ? null : text.substring(at + name.length() + 2, text.indexOf('"', at + name.length() + 2));
    }

    private static String element(String text, String name) {
        int at = text.indexOf("<" + name + ">");
        int end = text.indexOf("</" + name + ">");
        return at < 0 || end < at ? null : text.substring(at + name.length() + 2, end).trim();
    }

    private static double parseDouble(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean deleteRun(User user, String activityId) {
        Run run = runs.get(activityId);
        if (run == null || !run.upmId.equals(user.upmId)) {
            return false;
        }
        runs.remove(activityId);
        updateGames(user.upmId);
        return true;
    }

    /** Shoe distance is the sum of the runs tagged with that shoe. */
    double shoeDistance(String upmId, String shoe) {
        double distance = 0;
        for (Run run : runsOf(upmId)) {
            if (shoe.equalsIgnoreCase(run.tags.get("shoes"))) {
                distance += run.distance;
            }
        }
        return distance;
    }

    // ---------------------------------------------------------------- totals and records

    static final class Totals {
        int runs;
        double distance;
        long duration;
        long calories;
        long fuel;
        double farthest;
        long longest;
        final Map<String, Long> fastest = new LinkedHashMap<String, Long>();
        long lastUpdated;
    }

    Totals totals(String upmId) {
        Totals totals = new Totals();
        for (Run run : runsOf(upmId)) {
            totals.runs++;
            totals.distance += run.distance;
            totals.duration += run.duration;
            totals.calories += run.calories;
            totals.fuel += run.fuel;
            totals.farthest = Math.max(totals.farthest, run.distance);
            totals.longest = Math.max(totals.longest, run.duration);
            totals.lastUpdated = Math.max(totals.lastUpdated, run.synced);
            for (Object[] best : FASTEST) {
                Long time = timeFor(run, (Double) best[2]);
                Long known = totals.fastest.get(best[0]);
                if (time != null && (known == null || time < known)) {
                    totals.fastest.put((String) best[0], time);
                }
            }
        }
        return totals;
    }

    /** The time a run took for a distance it covered, at the run's average pace. */
    static Long timeFor(Run run, double distance) {
        return run.distance >= distance && run.distance > 0 ? Math.round(run.duration * distance / run.distance) : null;
    }

    /**
     * The achievements of a user's runs: each run that beat every earlier run of the user on
     * distance, duration, calories or a fastest time gets that record.
     */
    List<Map<String, Object>> achievements(String upmId) {
        List<Run> oldestFirst = new ArrayList<Run>(runsOf(upmId));
        Collections.reverse(oldestFirst);
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        Map<String, Double> bests = new HashMap<String, Double>();
        for (Run run : oldestFirst) {
            record(result, bests, run, "RUNNING.AGG.FURTHEST", run.distance, "DISTANCE", false);
            record(result, bests, run, "RUNNING.AGG.LONGEST.DURATION", run.duration, "DURATION", false);
            record(result, bests, run, "RUNNING.AGG.MOST.CALORIES.BURNT", run.calories, "CALORIES", false);
            for (Object[] best : FASTEST) {
                Long time = timeFor(run, (Double) best[2]);
                if (time != null) {
                    record(result, bests, run, (String) best[0], time, "DURATION", true);
                }
            }
        }
        return result;
    }

    /** The trophies that a run of a distance (km) or more earns. */
    static final Object[][] TROPHIES = {
            {"PR.HALF_MARATHON", 21.0975},
            {"PR.FIRST_MARATHON", 42.195}};

    /**
     * The trophies a user's runs earned: the first run of a trophy's distance or more gives its
     * date and value (the seconds that run took for the distance), and such runs are its count.
     */
    List<Map<String, Object>> trophies(String upmId) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Object[] trophy : TROPHIES) {
            Run first = null;
            int count = 0;
            for (Run run : runsOf(upmId)) {
                if (timeFor(run, (Double) trophy[1]) != null) {
                    first = run;
                    count++;
                }
            }
            if (first != null) {
                result.add(Json.obj("trophyType", trophy[0], "trophyValue", (int) (timeFor(first, (Double) trophy[1]) / 1000),
                        "trophyCount", count, "trophyDate", first.startTime));
            }
        }
        return result;
    }

    private static void record(List<Map<String, Object>> result, Map<String, Double> bests, Run run, String name,
                               double value, String metricType, boolean lowerIsBetter) {
        Double best = bests.get(name);
        if (value > 0 && (best == null || (lowerIsBetter ? value < best : value > best))) {
            bests.put(name, value);
            result.add(Json.obj("achievementId", run.activityId + "-" + name, "name", name, "activityId", run.activityId,
                    "acknowledged", false, "date", run.startTime, "value", value, "metricType", metricType));
        }
    }

    // ---------------------------------------------------------------- friends

    boolean areFriends(String a, String b) {
        User user = users.get(a);
        return user != null && user.friends.contains(b);
    }

    Invite invite(String from, String to) {
        for (Invite invite : invites) {
            if (invite.from.equals(from) && invite.to.equals(to)) {
                return invite;
            }
        }
        return null;
    }

    /** How other stands to viewer: MUTUAL friends, PENDING (viewer asked), PENDING_VIEWER (other asked). */
    String relationship(String viewer, String other) {
        if (areFriends(viewer, other)) {
            return "MUTUAL";
        }
        if (invite(viewer, other) != null) {
            return "PENDING";
        }
        return invite(other, viewer) != null ? "PENDING_VIEWER" : "NONE";
    }

    /** Whether viewer may see other's profile, friends and activity. */
    boolean canSee(String viewer, String other) {
        User user = users.get(other);
        if (user == null) {
            return false;
        }
        return viewer.equals(other) || "PUBLIC".equals(user.visibility)
                || ("SOCIAL".equals(user.visibility) && areFriends(viewer, other));
    }

    void befriend(String a, String b) {
        users.get(a).friends.add(b);
        users.get(b).friends.add(a);
        for (Iterator<Invite> it = invites.iterator(); it.hasNext(); ) {
            Invite invite = it.next();
            if ((invite.from.equals(a) && invite.to.equals(b)) || (invite.from.equals(b) && invite.to.equals(a))) {
                it.remove();
            }
        }
    }

    void unfriend(String a, String b) {
        users.get(a).friends.remove(b);
        users.get(b).friends.remove(a);
    }

    // ---------------------------------------------------------------- leaderboards

    /**
     * Users {user, score, rank} ranked by a metric (TOTAL_DISTANCE in km, TOTAL_RUNS, else total fuel)
     * over the runs of the period around requestTime: MONTH (calendar month), WEEKLY or
     * CURRENTWEEK (week from Monday), anything else all time. Ties share a rank.
     */
    List<Object[]> leaderboard(Collection<String> members, String metric, String frequency, long requestTime) {
        long from = periodStart(frequency, requestTime);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (String upmId : members) {
            double score = 0;
            for (Run run : runsBetween(upmId, from, Long.MAX_VALUE)) {
                if (run.startTime <= requestTime) {
                    score += "TOTAL_DISTANCE".equals(metric) ? run.distance : "TOTAL_RUNS".equals(metric) ? 1 : run.fuel;
                }
            }
            rows.add(new Object[]{users.get(upmId), score, 0});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare((Double) b[1], (Double) a[1]);
            }
        });
        for (int i = 0; i < rows.size(); i++) {
            boolean tie = i > 0 && rows.get(i)[1].equals(rows.get(i - 1)[1]);
            rows.get(i)[2] = tie ? rows.get(i - 1)[2] : i + 1;
        }
        return rows;
    }

    static long periodStart(String frequency, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if ("MONTH".equals(frequency)) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("WEEKLY".equals(frequency) || "CURRENTWEEK".equals(frequency)) {
            int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, -sinceMonday);
        } else {
            return Long.MIN_VALUE;
        }
        return calendar.getTimeInMillis();
    }

    // ---------------------------------------------------------------- games

    /** The players who took part: confirmed members and those who quit after joining. */
    static boolean plays(Member member) {
        return "CONFIRMED".equals(member.status) || "USER_QUIT".equals(member.status);
    }

    /**
     * Recomputes each member's score (km run in the game's window), the time a race target was
     * reached, the ranks, and sends the results once a game is over.
     */
    void updateGame(Game game) {
        long now = System.currentTimeMillis();
        for (Member member : game.members.values()) {
            member.score = 0;
            member.targetHit = null;
            member.lastRun = null;
            for (Run run : runsBetween(member.upmId, game.start, game.end)) {
                member.score += run.distance;
                member.lastRun = run;
                if (member.targetHit == null && "RUNNING_RACE".equals(game.type) && game.target > 0
                        && member.score >= game.target && run.end() <= now) {
                    member.targetHit = Math.min(run.end(), game.end);
                }
            }
        }
        List<Member> ranked = new ArrayList<Member>(game.members.values());
        Collections.sort(ranked, new Comparator<Member>() {
            @Override
            public int compare(Member a, Member b) {
                if (plays(a) != plays(b)) {
                    return plays(a) ? -1 : 1;
                }
                if (a.targetHit != null || b.targetHit != null) {
                    return a.targetHit == null ? 1 : b.targetHit == null ? -1 : Long.compare(a.targetHit, b.targetHit);
                }
                return Double.compare(b.score, a.score);
            }
        });
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).rank = plays(ranked.get(i)) ? i + 1 : 0;
        }
        if (!game.resultsSent && "COMPLETED".equals(status(game))) {
            game.resultsSent = true;
            for (Member member : ranked) {
                if ("CONFIRMED".equals(member.status)) {
                    boolean first = member.rank == 1 && member.score > 0;
                    notify(member.upmId, ranked.get(0).upmId, first ? "CHALLENGE.RACE.END1ST" : "CHALLENGE.RACE.RESULTS",
                            game.name, first ? "You won " + game.name : game.name + " is over: you finished #" + member.rank,
                            gameParams(game, users.get(ranked.get(0).upmId)));
                }
            }
        }
    }

    void updateGames(String upmId) {
        for (Game game : games.values()) {
            if (game.members.containsKey(upmId)) {
                updateGame(game);
            }
        }
    }

    /** When the first player reaches a race's target. */
    static Long finished(Game game) {
        Long first = null;
        for (Member member : game.members.values()) {
            if (plays(member) && member.targetHit != null && (first == null || member.targetHit < first)) {
                first = member.targetHit;
            }
        }
        return first;
    }

    /** INITIAL before the start, ACTIVE while it runs, COMPLETED once over, EXPIRED if nobody joined. */
    String status(Game game) {
        int players = 0;
        boolean waiting = false;
        for (Member member : game.members.values()) {
            players += plays(member) ? 1 : 0;
            waiting |= "CONFIRMATION_PENDING".equals(member.status);
        }
        long now = System.currentTimeMillis();
        if (players < 2 && !waiting) {
            return "EXPIRED";
        }
        if (finished(game) != null || now >= game.end) {
            return "COMPLETED";
        }
        return now >= game.start ? "ACTIVE" : "INITIAL";
    }

    /** Completed games a user played: {won, lost}. */
    int[] wins(String upmId) {
        int[] record = new int[2];
        for (Game game : games.values()) {
            Member member = game.members.get(upmId);
            if (member != null && plays(member) && "COMPLETED".equals(status(game))) {
                record[member.rank == 1 && member.score > 0 ? 0 : 1]++;
            }
        }
        return record;
    }

    Map<String, String> gameParams(Game game, User from) {
        Map<String, String> params = userParams(from);
        params.put("challengeId", game.id);
        params.put("challengeName", game.name);
        params.put("challengeType", game.type);
        return params;
    }

    // ---------------------------------------------------------------- notifications

    Map<String, String> userParams(User user) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userDisplayName", user.displayName());
        params.put("user_name", user.screenName);
        params.put("userFirstName", user.firstName);
        params.put("userLastName", user.lastName);
        params.put("friendId", user.upmId);
        return params;
    }

    Notification notify(String to, String from, String eventType, String title, String body, Map<String, String> params) {
        Notification notification = new Notification();
        notification.id = newId();
        notification.to = to;
        notification.from = from;
        notification.eventType = eventType;
        notification.title = title;
        notification.body = body;
        notification.created = System.currentTimeMillis();
        notification.updated = notification.created;
        notification.params.putAll(params);
        notifications.put(notification.id, notification);
        return notification;
    }

    /** Notifications of a user, newest first. */
    List<Notification> notificationsOf(String upmId) {
        List<Notification> result = new ArrayList<Notification>();
        for (Notification notification : notifications.values()) {
            if (notification.to.equals(upmId)) {
                result.add(0, notification);
            }
        }
        return result;
    }

    int unread(String upmId) {
        int count = 0;
        for (Notification notification : notificationsOf(upmId)) {
            count += "UNREAD".equals(notification.status) ? 1 : 0;
        }
        return count;
    }

    /** Marks the friend invitation notifications between two users as read. */
    void answerInviteNotifications(String to, String from) {
        for (Notification notification : notificationsOf(to)) {
            if ("FRIEND.INVITE".equals(notification.eventType) && from.equals(notification.from)) {
                notification.status = "READ";
                notification.updated = System.currentTimeMillis();
            }
        }
    }

    // ---------------------------------------------------------------- dates

    static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** Reads 2015-06-24T10:00:00Z, with +0000 or +00:00 offsets too; null if it is none of these. */
    static Long parseTime(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim().replace("Z", "+0000");
        if (value.length() > 6 && value.charAt(value.length() - 3) == ':') {
            value = value.substring(0, value.length() - 3) + value.substring(value.length() - 2);
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value).getTime();
            } catch (ParseException e) {
                // the next pattern
            }
        }
        return null;
    }
}
