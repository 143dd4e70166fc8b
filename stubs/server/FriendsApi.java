/*
 * Stand-in for the app's server (see ApiServer): the calls of the SDK's friends, profile,
 * notification and social services: friends and their activity, invitations (which send
 * notifications), search and contact matching, friends' leaderboards computed from the synced
 * runs, profile snapshots and privacy, linked networks and their tokens, profile images, shares,
 * and the notifications list with read and delete.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the friends, profile, notification and social requests from in-memory state: register
 * binds each path pattern to a route name on one shared instance, and handle dispatches on that
 * name, acting for call.user and reading or changing the Store taken from the server. Replies go
 * out through Reply.ok, Reply.nsl or Reply.bytes, and refused requests throw ApiError with an HTTP
 * status such as 400, 403, 404 or 409. Privacy goes through Store.canSee: a hidden user's friend
 * list, or a feed asked for by friendUpmId, answers 403, the friends feed skips such friends, and
 * their snapshot comes back without totals, friends, trophies or events. An invitation to a user
 * who has already invited the caller is handled as an accept. page() clamps start and count to the
 * list's bounds, so a start past the end gives an empty page rather than an error.
 */
final class FriendsApi implements ApiServer.Api {

    private final Store store;

    private FriendsApi(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        FriendsApi api = new FriendsApi(server.store());
        server.route("GET", "/v1\\.0/me/friends/all", true, "friends", api);
        server.route("GET", "/v1\\.0/user/friends", true, "friendsOfUser", api);
        server.route("GET", "/v1\\.0/me/friends/feed", true, "feed", api);
        server.route("POST", "/nsl/friend/invitation/(create|accept|reject)", true, "invitation", api);
        server.route("POST", "/nsl/friend/external/create", true, "externalInvitation", api);
        server.route("POST", "/nsl/friend/delete", true, "unfriend", api);
        server.route("GET", "/nsl/user/search", true, "search", api);
        server.route("POST", "/nsl/user/friend/match", true, "match", api);
        server.route("GET", "/nsl/user/email/check", true, "emailCheck", api);
        server.route("GET", "/nsl/user/externalnetwork/friend/list", true, "networkFriends", api);
        server.route("GET", "/v1\\.0/me/leaderboard/friend", true, "leaderboard", api);
        server.route("GET", "/v2\\.0/me/snapshot", true, "snapshot", api);
        server.route("GET", "/v2\\.0/user/snapshot", true, "userSnapshot", api);
        server.route("GET", "/v1\\.0/me/profile/privacy", true, "privacy", api);
        server.route("POST", "/nsl/user/update", true, "update", api);
        server.route("GET", "/v1\\.0/me/event/feed", true, "events", api);
        server.route("GET", "/nsl/user/token/list", true, "tokenList", api);
        server.route("POST", "/nsl/user/token/create", true, "tokenCreate", api);
        server.route("POST", "/nsl/user/externalnetwork/unlink", true, "unlink", api);
        server.route("POST", "/nsl/profileImage/upload", true, "imageUpload", api);
        server.route("POST", "/nsl/profileImage/crop", true, "imageCrop", api);
        server.route("GET", "/nsl/profileImage/([^/]+)", false, "image", api);
        server.route("POST", "/nsl/user/activity/publish(/opengraph)?", true, "publish", api);
        server.route("POST", "/nsl/user/share", true, "share", api);
        server.route("GET", "/v2\\.0/me/notifications", true, "notifications", api);
        server.route("PUT", "/v2\\.0/me/notifications", true, "markRead", api);
        server.route("PUT", "/v2\\.0/me/notifications/([^/]+)", true, "notificationStatus", api);
    }

    @Override
    public ApiServer.Reply handle(String route, ApiServer.Call call) throws Exception {
        Store.User me = call.user;
        if ("friends".equals(route)) {
            return ApiServer.Reply.ok(friendsPage(call, me));
        } else if ("friendsOfUser".equals(route)) {
            return ApiServer.Reply.ok(friendsPage(call, visibleUser(call, call.required("friendUpmId"))));
        } else if ("feed".equals(route)) {
            return ApiServer.Reply.ok(feed(call));
        } else if ("invitation".equals(route)) {
            return invitation(call, call.groups[0], Json.str(Json.map(call.object(), "User"), "id"));
        } else if ("externalInvitation".equals(route)) {
            Map<String, Object> request = Json.map(call.object(), "ExternalFriendRequest");
            String email = Json.str(request, "externalUid");
            Store.User invited = store.byEmail(email);
            if (invited != null) {
                return invitation(call, "create", invited.upmId);
            }
            if (email == null || !email.contains("@")) {
                throw new ApiServer.ApiError(400, "invalidEmail", "An e-mail address is required");
            }
            Store.ExternalInvite invite = new Store.ExternalInvite();
            invite.from = me.upmId;
            invite.email = email;
            invite.message = Json.str(request, "inviteMessage");
            invite.sent = System.currentTimeMillis();
            store.externalInvites.add(invite);
            return ApiServer.Reply.nsl(Json.obj("ExternalFriendRequest", Json.obj("externalUid", email, "status", "SENT")));
        } else if ("unfriend".equals(route)) {
            String friendId = Json.str(Json.map(call.object(), "User"), "id");
            if (!store.areFriends(me.upmId, friendId)) {
                throw new ApiServer.ApiError(404, "notFriends", "Not a friend: " + friendId);
            }
            store.unfriend(me.upmId, friendId);
            return ApiServer.Reply.nsl(Json.obj("User", Json.obj("id", friendId), "status", "NONE"));
        } else if ("search".equals(route)) {
            return ApiServer.Reply.nsl(search(call));
        } else if ("match".equals(route)) {
            return ApiServer.Reply.nsl(match(call));
        } else if ("emailCheck".equals(route)) {
            Store.User user = store.byEmail(call.required("email"));
            return ApiServer.Reply.nsl(Json.obj("User", user == null
                    ? Json.obj("doesEmailExists", false, "email", call.param("email"))
                    : Json.obj("doesEmailExists", true, "displayName", user.displayName(), "userName", user.screenName,
                    "firstName", user.firstName, "lastName", user.lastName, "email", user.email,
                    "imageUrl", avatar(call, user), "id", user.upmId)));
        } else if ("networkFriends".equals(route)) {
            return ApiServer.Reply.nsl(networkFriends(call));
        } else if ("leaderboard".equals(route)) {
            return ApiServer.Reply.ok(leaderboard(call));
        } else if ("snapshot".equals(route)) {
            return ApiServer.Reply.ok(snapshot(call, me));
        } else if ("userSnapshot".equals(route)) {
            // a profile not shared with the caller still answers, with who it is and its privacy only
            Store.User user = store.users.get(call.required("userUpmid"));
            if (user == null) {
                throw new ApiServer.ApiError(404, "notFound", "No user " + call.param("userUpmid"));
            }
            return ApiServer.Reply.ok(snapshot(call, user));
        } else if ("privacy".equals(route)) {
            return ApiServer.Reply.ok(Json.obj("privacySettings", Json.obj("globalPrivacy", me.visibility,
                    "location", me.locationPrivacy)));
        } else if ("update".equals(route)) {
            return update(call);
        } else if ("events".equals(route)) {
            List<Object> events = new ArrayList<Object>();
            for (Store.Run run : page(store.runsOf(me.upmId), call.intParam("start", 1) - 1, call.intParam("count", 20))) {
                events.add(event(run));
            }
            return ApiServer.Reply.ok(Json.obj("events", events));
        } else if ("tokenList".equals(route)) {
            List<Object> tokens = new ArrayList<Object>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            for (Store.Link link : me.networks.values()) {
                tokens.add(Json.obj("userId", me.upmId, "networkId", link.externalUserId, "networkName", link.network,
                        "externalUserId", link.externalUserId, "accessToken", link.accessToken, "sessionId", link.accessToken,
                        "secretKey", link.secretKey, "networkEmail", link.email, "type", call.param("type"),
                        "tokenExpirationDate", format.format(new Date(link.expires))));
            }
            return ApiServer.Reply.nsl(Json.obj("ArrayList", tokens));
        } else if ("tokenCreate".equals(route)) {
            Map<String, Object> info = Json.map(call.object(), "NetworkInfo");
            if (Json.str(info, "networkName") == null || Json.str(info, "sessionId") == null) {
                throw new ApiServer.ApiError(400, "missingParameter", "NetworkInfo needs networkName and sessionId");
            }
            Store.Link link = store.link(me, Json.str(info, "networkName"), null, Json.str(info, "sessionId"), null,
                    Json.str(info, "networkEmail"));
            return ApiServer.Reply.nsl(Json.obj("NetworkInfo", Json.obj("networkName", link.network,
                    "sessionId", link.accessToken, "type", call.param("type"))));
        } else if ("unlink".equals(route)) {
            String network = call.required("unlinkNetwork").toLowerCase(Locale.ENGLISH);
            return ApiServer.Reply.nsl(Json.obj("Boolean", me.networks.remove(network) != null));
        } else if ("imageUpload".equals(route)) {
            ApiServer.Part part = call.parts().get("Filedata");
            if (part == null || part.data.length == 0) {
                throw new ApiServer.ApiError(400, "missingParameter", "The multipart part Filedata is required");
            }
            Store.Image image = new Store.Image();
            image.fileName = me.upmId + "-" + store.newId() + (isPng(part.data) ? ".png" : ".jpg");
            image.contentType = isPng(part.data) ? "image/png" : "image/jpeg";
            image.data = part.data;
            int[] size = imageSize(part.data);
            image.width = size[0];
            image.height = size[1];
            store.images.put(image.fileName, image);
            return ApiServer.Reply.nsl(Json.obj("ProfileImage", Json.obj("fileName", image.fileName,
                    "width", image.width, "height", image.height)));
        } else if ("imageCrop".equals(route)) {
            String fileName = call.required("filename");
            if (!store.images.containsKey(fileName) || !fileName.startsWith(me.upmId + "-")) {
                throw new ApiServer.ApiError(404, "notFound", "No uploaded image " + fileName);
            }
            me.avatarFile = fileName;
            return ApiServer.Reply.nsl(Json.obj("ProfileImage", Json.obj("fileName", fileName,
                    "xcoord", call.param("xcoord"), "ycoord", call.param("ycoord"))));
        } else if ("image".equals(route)) {
            Store.Image image = store.images.get(call.groups[0]);
            if (image == null) {
                throw new ApiServer.ApiError(404, "notFound", "No image " + call.groups[0]);
            }
            return ApiServer.Reply.bytes(image.contentType, image.data);
        } else if ("publish".equals(route)) {
            return publish(call);
        } else if ("share".equals(route)) {
            Map<String, Object> content = Json.map(call.object(), "ShareContent");
            if (content == null) {
                throw new ApiServer.ApiError(400, "missingParameter", "ShareContent is required");
            }
            content.put("id", store.newId());
            content.put("upmId", me.upmId);
            store.shares.add(content);
            return ApiServer.Reply.nsl(Json.obj("ShareContent", content));
        } else if ("notifications".equals(route)) {
            return ApiServer.Reply.ok(Json.obj("notificationList", notifications(call)));
        } else if ("markRead".equals(route)) {
            String status = call.required("status").toUpperCase(Locale.ENGLISH);
            int changed = 0;
            for (Object id : Json.list(call.json(), "notificationIds")) {
                Store.Notification notification = store.notifications.get(String.valueOf(id));
                // Ids of notifications the app made itself are not known here and are passed over
                if (notification != null && notification.to.equals(me.upmId)) {
                    notification.status = status;
                    notification.updated = System.currentTimeMillis();
                    changed++;
                }
            }
            return ApiServer.Reply.ok(Json.obj("result", "success", "updated", changed));
        }
        Store.Notification notification = store.notifications.get(call.groups[0]);
        if (notification == null || !notification.to.equals(me.upmId)) {
            throw new ApiServer.ApiError(404, "notFound", "No notification " + call.groups[0]);
        }
        String status = Json.str(call.json(), "status");
        if ("DELETED".equals(status)) {
            store.notifications.remove(notification.id);
        } else if ("READ".equals(status) || "UNREAD".equals(status)) {
            notification.status = status;
            notification.updated = System.currentTimeMillis();
        } else {
            throw new ApiServer.ApiError(400, "invalidStatus", "Status DELETED, READ or UNREAD expected");
        }
        return ApiServer.Reply.ok(Json.obj("result", "success", "id", notification.id, "status", status));
    }

    private Store.User visibleUser(ApiServer.Call call, String upmId) {
        if (!store.users.containsKey(upmId)) {
            throw new ApiServer.ApiError(404, "notFound", "No user " + upmId);
        }
        if (!store.canSee(call.user.upmId, upmId)) {
            throw new ApiServer.ApiError(403, "privacy", "The user's profile is private");
        }
        return store.users.get(upmId);
    }

    static <T> List<T> page(List<T> items, int start, int count) {
        int from = Math.max(0, Math.min(start, items.size()));
        return items.subList(from, Math.max(from, Math.min(items.size(), from + Math.max(0, count))));
    }

    /** One page of a user's friends: startIndex counts from 1. */
    private Map<String, Object> friendsPage(ApiServer.Call call, Store.User user) {
        List<Store.User> friends = new ArrayList<Store.User>();
        for (String upmId : user.friends) {
            friends.add(store.users.get(upmId));
        }
        List<Object> result = new ArrayList<Object>();
        for (Store.User friend : page(friends, call.intParam("startIndex", 1) - 1, call.intParam("count", 100))) {
            Map<String, Object> json = friend(call, friend);
            if (call.param("challengeType") != null) {
                json.put("isEligible", store.canSee(call.user.upmId, friend.upmId));
            }
            result.add(json);
        }
        return Json.obj("count", result.size(), "totalCount", friends.size(), "friends", result);
    }

    Map<String, Object> friend(ApiServer.Call call, Store.User user) {
        List<Object> sports = new ArrayList<Object>();
        if (!store.runsOf(user.upmId).isEmpty()) {
            sports.add("RUNNING");
        }
        return Json.obj("upmId", user.upmId, "name", user.displayName(), "firstName", user.firstName,
                "lastName", user.lastName, "screenName", user.screenName, "avatar", avatar(call, user),
                "sportActivity", sports);
    }

    static String avatar(ApiServer.Call call, Store.User user) {
        return user.avatarFile == null ? null : call.base() + "/nsl/profileImage/" + user.avatarFile;
    }

    /** The event a run makes in the activity feeds. */
    static Map<String, Object> event(Store.Run run) {
        return Json.obj("eventId", "run-" + run.activityId, "eventType", run.isManual() ? "manual" : "APPLICATION.SYNC.RUN",
                "eventGroup", "ACTIVITY", "appId", run.appId, "eventDate", run.startTime, "entityDate", run.startTime,
                "entityId", run.activityId, "commentingAllowed", false,
                "localizedText", String.format(Locale.ENGLISH, "Ran %.2f km", run.distance),
                "payload", Json.obj("activityId", run.activityId, "distance", String.valueOf(run.distance),
                        "duration", String.valueOf(run.duration), "fuel", String.valueOf(run.fuel)));
    }

    /** Friends' runs, newest first, or one friend's runs (friendUpmId); startIndex counts from 1. */
    private Map<String, Object> feed(ApiServer.Call call) {
        List<Store.Run> runs = new ArrayList<Store.Run>();
        String friendId = call.param("friendUpmId");
        if (friendId != null) {
            runs.addAll(store.runsOf(visibleUser(call, friendId).upmId));
        } else {
            for (String upmId : call.user.friends) {
                if (store.canSee(call.user.upmId, upmId)) {
                    runs.addAll(store.runsOf(upmId));
                }
            }
            Collections.sort(runs, new Comparator<Store.Run>() {
                @Override
                public int compare(Store.Run a, Store.Run b) {
                    return Long.compare(b.startTime, a.startTime);
                }
            });
        }
        List<Object> friends = new ArrayList<Object>();
        for (Store.Run run : page(runs, call.intParam("startIndex", 1) - 1, call.intParam("count", 100))) {
            Map<String, Object> friend = friend(call, store.users.get(run.upmId));
            friend.put("event", event(run));
            friends.add(friend);
        }
        return Json.obj("friends", friends);
    }

    /**
     * create: invites a user (both invited each other: they become friends); accept and reject
     * answer the invitation the given user sent. Each sends the other side a notification.
     */
    private ApiServer.Reply invitation(ApiServer.Call call, String action, String otherId) {
        Store.User me = call.user;
        Store.User other = otherId == null ? null : store.users.get(otherId);
        if (other == null || other == me) {
            throw new ApiServer.ApiError(404, "invalidUser", "No other user " + otherId);
        }
        if ("create".equals(action)) {
            if (store.areFriends(me.upmId, other.upmId)) {
                throw new ApiServer.ApiError(409, "alreadyFriends", other.displayName() + " is a friend already");
            }
            if (store.invite(other.upmId, me.upmId) != null) {
                action = "accept";
            } else {
                if (store.invite(me.upmId, other.upmId) == null) {
                    Store.Invite invite = new Store.Invite();
                    invite.from = me.upmId;
                    invite.to = other.upmId;
                    invite.sent = System.currentTimeMillis();
                    store.invites.add(invite);
                    Map<String, String> params = store.userParams(me);
                    params.put("avatarUrl", avatar(call, me) == null ? "" : avatar(call, me));
                    store.notify(other.upmId, me.upmId, "FRIEND.INVITE", "Friend request",
                            me.displayName() + " wants to be your friend", params);
                }
                return ApiServer.Reply.nsl(Json.obj("User", Json.obj("id", other.upmId), "status", "PENDING"));
            }
        }
        Store.Invite invite = store.invite(other.upmId, me.upmId);
        if (invite == null) {
            throw new ApiServer.ApiError(404, "noInvitation", "No invitation from " + other.displayName());
        }
        store.answerInviteNotifications(me.upmId, other.upmId);
        if ("reject".equals(action)) {
            store.invites.remove(invite);
            return ApiServer.Reply.nsl(Json.obj("User", Json.obj("id", other.upmId), "status", "NONE"));
        }
        store.befriend(me.upmId, other.upmId);
        store.notify(other.upmId, me.upmId, "FRIEND.ACCEPT", "Friend request accepted",
                me.displayName() + " is now your friend", store.userParams(me));
        return ApiServer.Reply.nsl(Json.obj("User", Json.obj("id", other.upmId), "status", "MUTUAL"));
    }

    private Map<String, Object> contact(ApiServer.Call call, Store.User user) {
        return Json.obj("displayName", user.displayName(), "userName", user.screenName, "firstName", user.firstName,
                "lastName", user.lastName, "thumbnailUrl", avatar(call, user), "imageUrl", avatar(call, user),
                "id", user.upmId, "visibility", user.visibility,
                "viewerRelationship", Json.obj("status", store.relationship(call.user.upmId, user.upmId)));
    }

    /** Users whose name, screen name or e-mail holds the search text; startIndex counts from 0. */
    private Map<String, Object> search(ApiServer.Call call) {
        String text = call.required("searchstring").trim().toLowerCase(Locale.ENGLISH);
        List<Store.User> found = new ArrayList<Store.User>();
        for (Store.User user : store.users.values()) {
            String names = (user.displayName() + " " + user.screenName + " " + user.email).toLowerCase(Locale.ENGLISH);
            if (user != call.user && names.contains(text) && !"INVISIBLE".equals(user.visibility)
                    && !"HIDDEN".equals(user.visibility)) {
                found.add(user);
            }
        }
        List<Object> result = new ArrayList<Object>();
        for (Store.User user : page(found, call.intParam("startIndex", 0), call.intParam("count", 100))) {
            result.add(contact(call, user));
        }
        return Json.obj("PaginatedCollection", Json.obj("count", found.size(), "returnObject", result));
    }

    /** For each e-mail address of the user's contacts, whether a user has it. */
    private Map<String, Object> match(ApiServer.Call call) {
        Map<String, Object> emails = Json.map(Json.map(call.object(), "EmailCheck"), "emailIdList");
        boolean excludeFriends = "true".equals(call.param("excludeNikeFriends"));
        List<Object> result = new ArrayList<Object>();
        for (Object email : Json.list(emails, "java.lang.String")) {
            Store.User user = store.byEmail(String.valueOf(email));
            if (user == null || user == call.user) {
                result.add(Json.obj("doesEmailExists", false, "email", email));
            } else if (!excludeFriends || !store.areFriends(call.user.upmId, user.upmId)) {
                Map<String, Object> contact = contact(call, user);
                contact.put("doesEmailExists", true);
                contact.put("email", user.email);
                contact.put("screenName", user.displayName());
                contact.put("userId", user.upmId);
                result.add(contact);
            }
        }
        return Json.obj("PaginatedCollection", Json.obj("count", result.size(), "returnObject", result));
    }

    /** The other users who linked the same outside network as the caller. */
    private Map<String, Object> networkFriends(ApiServer.Call call) {
        String network = call.required("externalnetwork").toLowerCase(Locale.ENGLISH);
        if (!call.user.networks.containsKey(network)) {
            throw new ApiServer.ApiError(400, "networkNotLinked", "No " + network + " account is linked");
        }
        boolean excludeFriends = "true".equals(call.param("excludeNikeFriends"));
        List<Object> result = new ArrayList<Object>();
        for (Store.User user : store.users.values()) {
            Store.Link link = user.networks.get(network);
            if (link != null && user != call.user && (!excludeFriends || !store.areFriends(call.user.upmId, user.upmId))) {
                result.add(Json.obj("externalUserName", link.externalUserId, "externalFirstName", user.firstName,
                        "externalLastName", user.lastName, "proxiedEmail", link.email,
                        "externalThumb", avatar(call, user), "externalAvatar", avatar(call, user),
                        "visibility", user.visibility, "upmId", user.upmId, "externalUid", link.externalUserId,
                        "status", store.relationship(call.user.upmId, user.upmId)));
            }
        }
        List<Object> slice = page(result, call.intParam("startIndex", 0), call.intParam("count", 100));
        return Json.obj("PaginatedCollection", Json.obj("count", result.size(), "returnObject", slice));
    }

    /**
     * The caller and friends ranked by the metric (name) over the period (frequency) up to
     * requestTime; the community figures rank every user the same way.
     */
    private Map<String, Object> leaderboard(ApiServer.Call call) {
        String metric = call.required("name");
        String frequency = call.required("frequency");
        long requestTime = call.param("requestTime") == null ? System.currentTimeMillis() : Long.parseLong(call.param("requestTime"));
        boolean distance = "TOTAL_DISTANCE".equals(metric);
        List<String> friends = new ArrayList<String>(call.user.friends);
        friends.add(0, call.user.upmId);
        List<Object[]> rows = store.leaderboard(friends, metric, frequency, requestTime);
        List<Object[]> community = store.leaderboard(store.users.keySet(), metric, frequency, requestTime);
        List<Object> detail = new ArrayList<Object>();
        int myRank = 0;
        double myScore = 0;
        double nextScore = 0;
        for (Object[] row : rows) {
            Store.User user = (Store.User) row[0];
            double score = (Double) row[1];
            boolean isMe = user == call.user;
            if (isMe) {
                myRank = (Integer) row[2];
                myScore = score;
            } else if (myRank == 0) {
                nextScore = score;
            }
            detail.add(Json.obj("rank", row[2], "score", distance ? (Object) score : (Object) Math.round(score),
                    "name", user.displayName(), "upmid", user.upmId, "isMe", isMe, "imageURL", avatar(call, user)));
        }
        int communityRank = 0;
        int below = 0;
        double total = 0;
        double top = 0;
        for (Object[] row : community) {
            double score = (Double) row[1];
            total += score;
            top = Math.max(top, score);
            communityRank = row[0] == call.user ? (Integer) row[2] : communityRank;
            below += score < myScore ? 1 : 0;
        }
        int percentage = community.size() > 1 ? Math.round(100f * below / (community.size() - 1)) : 100;
        int ahead = 0;
        for (Object[] row : community) {
            ahead += (Double) row[1] > myScore ? 1 : 0;
        }
        int nextPercentage = community.size() > 1 && ahead > 0 ? Math.round(100f * (below + 1) / (community.size() - 1)) : percentage;
        return Json.obj("leaderboard", metric, "timeScope", frequency, "metric", metric, "multisport", false,
                "friendCount", rows.size() - 1, "friendRank", myRank, "percentage", percentage,
                "nextPercentage", Math.min(100, nextPercentage), "nextScore", myRank > 1 ? nextScore : myScore,
                "communityRank", String.valueOf(communityRank), "communityAvgScore", community.isEmpty() ? 0.0 : total / community.size(),
                "communityTopScore", top, "communityCount", community.size(), "leaderboardDetail", detail);
    }

    /** A profile: user info, totals and records, friends, trophies, latest activities and the next fuel mark. */
    private Map<String, Object> snapshot(ApiServer.Call call, Store.User user) {
        boolean own = user == call.user;
        List<Object> networks = new ArrayList<Object>(user.networks.keySet());
        Map<String, Object> info = Json.obj("activityType", "ALL", "upmId", user.upmId, "plusId", user.plusId,
                "firstName", user.firstName, "lastName", user.lastName, "screenName", user.screenName,
                "email", own ? user.email : null, "avatarFullUrl", avatar(call, user), "gender", user.gender,
                "dateOfBirth", own ? user.dateOfBirth : null, "globalPrivacy", user.visibility,
                "externalNetworks", own ? networks : null);
        boolean shared = store.canSee(call.user.upmId, user.upmId);
        Store.Totals totals = shared ? store.totals(user.upmId) : new Store.Totals();
        List<Object> records = new ArrayList<Object>();
        records.add(Json.obj("name", "RUNNING.AGG.FURTHEST", "value", totals.farthest));
        records.add(Json.obj("name", "RUNNING.AGG.LONGEST.DURATION", "value", (double) totals.longest));
        for (Map.Entry<String, Long> best : totals.fastest.entrySet()) {
            records.add(Json.obj("name", best.getKey(), "value", (double) best.getValue()));
        }
        Map<String, Object> running = Json.obj("activityType", "RUNNING",
                "metrics", Json.obj("lifetimeTotalDistance", totals.distance, "lifetimeTotalDuration", totals.duration,
                        "lifetimeTotalFuel", (int) totals.fuel, "totalRunActivities", totals.runs),
                "records", totals.runs == 0 ? new ArrayList<Object>() : records);
        // the ALL entry carries the total both on its own (the SDK's Profile reads it there) and
        // under metrics, as each activity type's entry does
        Map<String, Object> all = Json.obj("activityType", "ALL", "lifetimeTotalFuel", (int) totals.fuel,
                "metrics", Json.obj("lifetimeTotalFuel", (int) totals.fuel));
        List<Object> friends = new ArrayList<Object>();
        for (String friendId : shared ? user.friends : Collections.<String>emptySet()) {
            friends.add(friend(call, store.users.get(friendId)));
        }
        List<Object> events = new ArrayList<Object>();
        for (Store.Run run : page(shared ? store.runsOf(user.upmId) : Collections.<Store.Run>emptyList(), 0, 5)) {
            events.add(event(run));
        }
        long milestone = 1000;
        while (milestone <= totals.fuel) {
            milestone = milestone < 5000 ? 5000 : milestone * 2;
        }
        Map<String, Object> snapshot = new LinkedHashMap<String, Object>();
        snapshot.put("userInfo", ApiServer.listOf(info));
        snapshot.put("userTotals", ApiServer.listOf(all, running));
        snapshot.put("fuelMilestoneMarkers", Json.obj("nextFuelMilestone", milestone));
        snapshot.put("friendsList", Json.obj("count", friends.size(), "friends", friends));
        List<Map<String, Object>> trophies = shared ? store.trophies(user.upmId) : new ArrayList<Map<String, Object>>();
        snapshot.put("totalTrophyCount", trophies.size());
        snapshot.put("trophies", trophies);
        snapshot.put("latestActivities", Json.obj("events", events));
        if (!events.isEmpty()) {
            snapshot.put("latestEvent", events.get(0));
        }
        return snapshot;
    }

    /** Profile fields of object={"User":{...}}: visibility, names, gender, birth date, location privacy. */
    private ApiServer.Reply update(ApiServer.Call call) {
        Map<String, Object> fields = Json.map(call.object(), "User");
        if (fields == null) {
            throw new ApiServer.ApiError(400, "missingParameter", "User is required");
        }
        Store.User me = call.user;
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String value = field.getValue() == null ? null : field.getValue().toString();
            String key = field.getKey();
            if ("visibility".equals(key) || "locationPrivacy".equals(key)) {
                String level = value == null ? "" : value.toUpperCase(Locale.ENGLISH);
                if (!level.matches("HIDDEN|PRIVATE|SOCIAL|PUBLIC|INVISIBLE")) {
                    throw new ApiServer.ApiError(400, "invalidPrivacy", "Unknown privacy level " + value);
                }
                if ("visibility".equals(key)) {
                    me.visibility = level;
                } else {
                    me.locationPrivacy = level;
                }
            } else if ("firstName".equals(key) && value != null) {
                me.firstName = value;
            } else if ("lastName".equals(key) && value != null) {
                me.lastName = value;
            } else if ("screenName".equals(key) && value != null) {
                me.screenName = value;
            } else if ("gender".equals(key) && ("m".equals(value) || "f".equals(value))) {
                me.gender = value;
            } else if ("dateOfBirth".equals(key)) {
                me.dateOfBirth = value;
            }
        }
        me.updated = System.currentTimeMillis();
        return ApiServer.Reply.nsl(Json.obj("User", Json.obj("id", me.upmId, "visibility", me.visibility,
                "firstName", me.firstName, "lastName", me.lastName, "screenName", me.screenName, "gender", me.gender)));
    }

    /**
     * A post to a linked network: the SDK's object={"BroadcastItem"|"OpenGraphBroadcast":{...}} or
     * the app's open graph object with sessionId. Open graph posts go to Facebook.
     */
    private ApiServer.Reply publish(ApiServer.Call call) {
        Map<String, Object> object = call.object();
        Map<String, Object> item = Json.map(object, "BroadcastItem");
        if (item == null) {
            item = Json.map(object, "OpenGraphBroadcast");
        }
        if (item == null) {
            item = Json.map(object, "openGraphBroadcast") != null ? Json.map(object, "openGraphBroadcast") : object;
        }
        String network = call.groups[0] != null ? "facebook"
                : Json.str(item, "networkName") == null ? "" : Json.str(item, "networkName").toLowerCase(Locale.ENGLISH);
        if (!call.user.networks.containsKey(network)) {
            throw new ApiServer.ApiError(400, "networkNotLinked", "No " + network + " account is linked");
        }
        String id = store.newId();
        store.shares.add(Json.obj("id", id, "upmId", call.user.upmId, "network", network, "item", item,
                "sessionId", call.param("sessionId")));
        return ApiServer.Reply.nsl(Json.obj("ExternalPost", Json.obj("id", id, "networkName", network)));
    }

    /**
     * The user's notifications, newest first, by the requestType header: EVENT_TYPE_AND_TO_UPMID
     * (eventType parameter) or UES_ID (uesId) narrow them, the others take all of the user's; the
     * status header UNREAD keeps the unread ones. index (from 0) and count pick a page.
     */
    private List<Object> notifications(ApiServer.Call call) {
        String requestType = call.header("requestType");
        boolean unreadOnly = "UNREAD".equalsIgnoreCase(call.header("status"));
        List<Store.Notification> matching = new ArrayList<Store.Notification>();
        for (Store.Notification notification : store.notificationsOf(call.user.upmId)) {
            if ("EVENT_TYPE_AND_TO_UPMID".equals(requestType) && !notification.eventType.equals(call.param("eventType"))) {
                continue;
            }
            if ("UES_ID".equals(requestType) && !notification.id.equals(call.param("uesId"))) {
                continue;
            }
            if (!unreadOnly || "UNREAD".equals(notification.status)) {
                matching.add(notification);
            }
        }
        List<Object> result = new ArrayList<Object>();
        for (Store.Notification notification : page(matching, call.intParam("index", 0), call.intParam("count", 100))) {
            result.add(Json.obj("id", notification.id, "uesId", notification.id, "created", notification.created,
                    "updated", Store.iso(notification.updated), "eventType", notification.eventType,
                    "notificationType", "INBOX", "groupId", notification.eventType.split("\\.")[0],
                    "fromUpmId", notification.from, "toUpmId", notification.to, "status", notification.status,
                    "localizedTitle", notification.title, "localizedBody", notification.body,
                    "titleId", notification.eventType + ".title", "bodyId", notification.eventType + ".body",
                    "templateParams", new LinkedHashMap<String, Object>(notification.params)));
        }
        return result;
    }

    private static boolean isPng(byte[] data) {
        return data.length > 8 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    /** Width and height from a PNG header or a JPEG frame marker; 0 for other data. */
    static int[] imageSize(byte[] data) {
        if (isPng(data) && data.length >= 24) {
            return new int[]{readInt(data, 16, 4), readInt(data, 20, 4)};
        }
        int at = 2;
        while (data.length > 1 && data[0] == (byte) 0xff && data[1] == (byte) 0xd8 && at + 9 < data.length) {
            if (data[at] != (byte) 0xff) {
                break;
            }
            int marker = data[at + 1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xc3) {
                return new int[]{readInt(data, at + 7, 2), readInt(data, at + 5, 2)};
            }
            at += 2 + readInt(data, at + 2, 2);
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] data, int at, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[at + i] & 0xff);
        }
        return value;
    }
}
