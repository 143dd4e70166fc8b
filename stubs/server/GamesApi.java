/*
 * Stand-in for the app's server (see ApiServer): games (challenges) of the app's own game
 * requests: the list with members and progress from their synced runs, create with invitations,
 * accept, decline and quit, the head to head figures of the opponents, and the game chat.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class GamesApi implements ApiServer.Api {

    private static final String[] GAME_TYPES = {"RUNNING_RACE", "RUNNING_DUEL", "RUN_AS_ONE"};

    private final Store store;

    private GamesApi(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        GamesApi api = new GamesApi(server.store());
        server.route("GET", "/v2\\.0/me/challenges", true, "list", api);
        server.route("POST", "/v2\\.0/me/challenges", true, "create", api);
        server.route("PUT", "/v2\\.0/me/challenges/invite/([^/]+)/(accept|decline)", true, "answer", api);
        server.route("PUT", "/v2\\.0/me/challenges/quit/([^/]+)", true, "quit", api);
        server.route("GET", "/v2\\.0/me/challenges/([^/]+)/opponents", true, "opponents", api);
        server.route("GET", "/nsl/v1\\.0/comments/challenge/([^/]+)/([^/]+)", true, "comments", api);
        server.route("POST", "/nsl/v1\\.0/comments/challenge/([^/]+)/([^/]+)", true, "comment", api);
    }

    @Override
    public ApiServer.Reply handle(String route, ApiServer.Call call) throws Exception {
        Store.User me = call.user;
        if ("list".equals(route)) {
            return ApiServer.Reply.ok(list(call));
        } else if ("create".equals(route)) {
            return ApiServer.Reply.ok(Json.obj("challengeId", create(call).id));
        }
        Store.Game game = store.games.get("answer".equals(route) || "quit".equals(route) || "opponents".equals(route)
                ? call.groups[0] : call.groups[1]);
        Store.Member member = game == null ? null : game.members.get(me.upmId);
        if (member == null) {
            throw new ApiServer.ApiError(404, "notFound", "No game of yours with this id");
        }
        if ("answer".equals(route) || "quit".equals(route)) {
            boolean quit = "quit".equals(route);
            if (!(quit ? "CONFIRMED" : "CONFIRMATION_PENDING").equals(member.status)) {
                throw new ApiServer.ApiError(409, quit ? "notPlaying" : "notInvited",
                        quit ? "You are not playing this game" : "There is no invitation to answer");
            }
            member.status = quit ? "USER_QUIT" : "accept".equals(call.groups[1]) ? "CONFIRMED" : "DENIED";
            for (Store.Notification notification : store.notificationsOf(me.upmId)) {
                if (game.id.equals(notification.params.get("challengeId")) && notification.eventType.startsWith("CHALLENGE.INVITE")) {
                    notification.status = "READ";
                }
            }
            if ("CONFIRMED".equals(member.status)) {
                for (Store.Member other : game.members.values()) {
                    if (other != member && "CONFIRMED".equals(other.status)) {
                        store.notify(other.upmId, me.upmId, "CHALLENGE.MULTIPLAYER.STARTED", game.name,
                                me.displayName() + " joined " + game.name, store.gameParams(game, me));
                    }
                }
            }
            store.updateGame(game);
            return ApiServer.Reply.ok(Json.obj("result", "success", "message", member.status));
        } else if ("opponents".equals(route)) {
            List<Object> opponents = new ArrayList<Object>();
            for (Store.Member each : game.members.values()) {
                opponents.add(opponent(call, store.users.get(each.upmId)));
            }
            return ApiServer.Reply.ok(Json.obj("challengeId", game.id, "challengeType", game.type, "opponents", opponents));
        } else if ("comments".equals(route)) {
            List<Store.Comment> all = new ArrayList<Store.Comment>();
            for (Store.Comment comment : store.comments.values()) {
                if (comment.gameId.equals(game.id)) {
                    all.add(comment);
                }
            }
            List<Object> elements = new ArrayList<Object>();
            for (Store.Comment comment : FriendsApi.page(all, call.intParam("startIndex", 0), call.intParam("count", 50))) {
                elements.add(comment(call, comment));
            }
            return ApiServer.Reply.ok(Json.obj("PaginatedCollection", Json.obj("count", all.size(), "elements", elements)));
        }
        Map<String, Object> request = Json.map(call.json(), "Comment");
        String text = Json.str(request, "text");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiServer.ApiError(400, "missingParameter", "Comment text is required");
        }
        Store.Comment comment = new Store.Comment();
        comment.id = store.newId();
        comment.gameId = game.id;
        comment.from = me.upmId;
        comment.to = Json.str(request, "upmIdTo");
        comment.text = text;
        comment.created = System.currentTimeMillis();
        store.comments.put(comment.id, comment);
        for (Store.Member other : game.members.values()) {
            if (other != member && "CONFIRMED".equals(other.status)) {
                store.notify(other.upmId, me.upmId, "CHALLENGE.CHAT", game.name, me.displayName() + ": " + text,
                        store.gameParams(game, me));
            }
        }
        return ApiServer.Reply.ok(Json.obj("Comment", comment(call, comment)));
    }

    /** The caller's games (playing or invited), newest first, with members and their progress. */
    private Map<String, Object> list(ApiServer.Call call) {
        List<Object> data = new ArrayList<Object>();
        int won = 0;
        int completed = 0;
        int inProgress = 0;
        for (Store.Game game : store.games.values()) {
            Store.Member me = game.members.get(call.user.upmId);
            if (me == null || !("CONFIRMED".equals(me.status) || "CONFIRMATION_PENDING".equals(me.status))) {
                continue;
            }
            store.updateGame(game);
            String status = store.status(game);
            completed += "COMPLETED".equals(status) ? 1 : 0;
            won += "COMPLETED".equals(status) && me.rank == 1 && me.score > 0 ? 1 : 0;
            inProgress += "ACTIVE".equals(status) ? 1 : 0;
            List<Object> members = new ArrayList<Object>();
            for (Store.Member member : game.members.values()) {
                members.add(member(call, member));
            }
            data.add(0, Json.obj("id", game.id, "type", game.type, "name", game.name, "description", game.description,
                    "status", status, "startTime", Store.iso(game.start), "endTime", Store.iso(game.end),
                    "creator", game.creator, "targetValue", game.target, "targetMetric", "DISTANCE",
                    "duration", String.valueOf(game.duration),
                    "members", Json.obj("count", members.size(), "requester", member(call, me), "data", members)));
        }
        return Json.obj("paging", Json.obj("offset", 0, "totalCount", data.size(), "limit", data.size()),
                "count", data.size(), "experience", call.param("experience") == null ? "RUNNING" : call.param("experience"),
                "won", won, "completed", completed, "in progress", inProgress, "data", data);
    }

    private Map<String, Object> member(ApiServer.Call call, Store.Member member) {
        Store.User user = store.users.get(member.upmId);
        int[] wins = store.wins(member.upmId);
        Store.Run run = member.lastRun;
        return Json.obj("id", user.upmId, "firstName", user.firstName, "lastName", user.lastName,
                "screenName", user.screenName, "avatar", FriendsApi.avatar(call, user), "status", member.status,
                "targethitdate", member.targetHit == null ? null : Store.iso(member.targetHit), "rank", member.rank,
                "score", member.score, "wins", wins[0], "loses", wins[1],
                "lastSync", run == null ? null : Json.obj("id", run.activityId, "userId", user.upmId,
                        "dateTime", Store.iso(run.end()), "metric", "DISTANCE", "value", run.distance));
    }

    /**
     * Creates a game from the app's request: type, name, startTime, endTime, targetValue (km),
     * members (upm ids; the caller's friends) and metadata DURATION. The caller plays, the others
     * are invited and notified.
     */
    private Store.Game create(ApiServer.Call call) {
        Map<String, Object> body = call.json();
        Store.Game game = new Store.Game();
        game.type = Json.str(body, "type");
        game.name = Json.str(body, "name");
        game.description = Json.str(body, "description");
        Long start = Store.parseTime(Json.str(body, "startTime"));
        Long end = Store.parseTime(Json.str(body, "endTime"));
        if (!Arrays.asList(GAME_TYPES).contains(game.type) || game.name == null || game.name.trim().isEmpty()) {
            throw new ApiServer.ApiError(400, "invalidGame", "A game needs a known type and a name");
        }
        if (start == null || end == null || end <= start) {
            throw new ApiServer.ApiError(400, "invalidTime", "startTime must come before endTime");
        }
        game.start = start;
        game.end = end;
        game.target = Json.num(body, "targetValue");
        game.duration = end - start;
        for (Object item : Json.list(body, "metadata")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> metadata = (Map<String, Object>) item;
            if (metadata.get("DURATION") != null) {
                game.duration = (long) Json.num(metadata, "DURATION");
            }
        }
        List<String> invited = new ArrayList<String>();
        for (Object id : Json.list(body, "members")) {
            String upmId = String.valueOf(id);
            if (upmId.equals(call.user.upmId) || invited.contains(upmId)) {
                continue;
            }
            if (!store.areFriends(call.user.upmId, upmId)) {
                throw new ApiServer.ApiError(400, "invalidMember", "Games are played with friends; not a friend: " + upmId);
            }
            invited.add(upmId);
        }
        if (invited.isEmpty()) {
            throw new ApiServer.ApiError(400, "invalidMember", "Invite at least one friend");
        }
        game.id = store.newId();
        game.creator = call.user.upmId;
        Store.Member creator = new Store.Member();
        creator.upmId = call.user.upmId;
        creator.status = "CONFIRMED";
        game.members.put(creator.upmId, creator);
        for (String upmId : invited) {
            Store.Member member = new Store.Member();
            member.upmId = upmId;
            member.status = "CONFIRMATION_PENDING";
            game.members.put(upmId, member);
            store.notify(upmId, call.user.upmId, game.duration > 24L * 60L * 60L * 1000L ? "CHALLENGE.INVITE.MULTIDAY"
                    : "CHALLENGE.INVITE", game.name, call.user.displayName() + " invited you to " + game.name,
                    store.gameParams(game, call.user));
        }
        store.games.put(game.id, game);
        store.updateGame(game);
        return game;
    }

    /**
     * Head to head figures of a player from all their runs and games: games played and won, daily
     * distance on the days they ran (average and record, with the record day) and the hour (UTC)
     * they start runs most.
     */
    private Map<String, Object> opponent(ApiServer.Call call, Store.User user) {
        int[] wins = store.wins(user.upmId);
        Map<Long, Double> days = new HashMap<Long, Double>();
        int[] hours = new int[24];
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        for (Store.Run run : store.runsOf(user.upmId)) {
            long day = run.startTime - Math.floorMod(run.startTime, 24L * 60L * 60L * 1000L);
            days.put(day, (days.containsKey(day) ? days.get(day) : 0.0) + run.distance);
            calendar.setTimeInMillis(run.startTime);
            hours[calendar.get(Calendar.HOUR_OF_DAY)]++;
        }
        double total = 0;
        double record = 0;
        long recordDay = 0;
        for (Map.Entry<Long, Double> day : days.entrySet()) {
            total += day.getValue();
            if (day.getValue() > record) {
                record = day.getValue();
                recordDay = day.getKey();
            }
        }
        int mostActiveHour = 0;
        for (int hour = 1; hour < 24; hour++) {
            mostActiveHour = hours[hour] > hours[mostActiveHour] ? hour : mostActiveHour;
        }
        return Json.obj("upmId", user.upmId, "isMe", user == call.user, "screenName", user.screenName,
                "firstName", user.firstName, "lastName", user.lastName, "avatarUrl", FriendsApi.avatar(call, user),
                "challengesPlayed", wins[0] + wins[1], "challengesWon", wins[0],
                "averageDailyDistance", days.isEmpty() ? 0.0 : total / days.size(), "recordDailyDistance", record,
                "recordDailyDistanceDate", (double) recordDay, "mostActiveHour", mostActiveHour);
    }

    private Map<String, Object> comment(ApiServer.Call call, Store.Comment comment) {
        Store.User from = store.users.get(comment.from);
        return Json.obj("id", comment.id, "upmIdFrom", comment.from, "upmIdTo", comment.to, "text", comment.text,
                "whenCreated", Store.iso(comment.created), "status", "ACTIVE",
                "fromUser", Json.obj("profileImageURL", FriendsApi.avatar(call, from), "firstName", from.firstName,
                        "lastName", from.lastName, "screenName", from.screenName));
    }
}
