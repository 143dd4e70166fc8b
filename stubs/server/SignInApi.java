/*
 * Stand-in for the app's server (see ApiServer): sign-in. The login call of the SDK (password or a
 * linked Facebook account) and its token refresh, and the social login pages that the SDK shows in
 * a WebView: a sign-in form whose completion page carries the tokens, and the pages that link an
 * outside network to the signed-in user. The networks themselves are not rebuilt: signing in
 * through one works only with a token that was linked here before.
 */
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the sign-in routes over the shared Store: register binds nine URL patterns to route names
 * on one instance, and handle dispatches on that name. Each successful password or social sign-in
 * issues a Store session and redirects to /login/complete with the access token, refresh token and
 * user id in the query. The social and link routes report failures by redirecting to /login/error
 * with a code and a reason, while a wrong password on the form shows the form again with a
 * message. The link page stores the caller's access token in the link_session cookie, which the
 * linkViaSocial route later reads to find the user; linkSubmit instead reads the access_token form
 * field. The JSON form of the login call accepts only a refresh_token grant and rotates the
 * session through Store.refresh. Sign-in through a network succeeds only if the posted token
 * matches one that was linked before.
 */
final class SignInApi implements ApiServer.Api {

    private static final String[] NETWORKS = {"facebook", "twitter", "sina", "qq", "wechat"};
    private static final String LINK_COOKIE = "link_session";

    private final Store store;

    private SignInApi(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        SignInApi api = new SignInApi(server.store());
        server.route("POST", "/nsl/v2\\.0/user/login", false, "login", api);
        server.route("GET", "/login/login\\.do", false, "loginPage", api);
        server.route("POST", "/login/login\\.do", false, "loginSubmit", api);
        server.route("GET", "/login/link\\.do", false, "linkPage", api);
        server.route("POST", "/login/link\\.do", false, "linkSubmit", api);
        server.route("GET", "/login/useNetwork\\.do", false, "useNetwork", api);
        server.route("GET", "/login/loginViaSocialWithAccessToken\\.do", false, "loginViaSocial", api);
        server.route("GET", "/login/link/loginViaSocialWithAccessToken\\.do", false, "linkViaSocial", api);
        server.route("GET", "/login/(complete|error|cancel)", false, "endPage", api);
    }

    @Override
    public ApiServer.Reply handle(String route, ApiServer.Call call) throws Exception {
        if ("login".equals(route)) {
            return login(call);
        } else if ("loginPage".equals(route)) {
            if ("externallogin".equals(call.param("uihint"))) {
                return ApiServer.Reply.redirect("/login/useNetwork.do?network=" + encode(call.param("network")));
            }
            return loginPage(call, null);
        } else if ("loginSubmit".equals(route)) {
            Store.User user = store.byEmail(call.param("email"));
            if (user == null || !user.password.equals(call.param("password"))) {
                return loginPage(call, "Wrong e-mail or password.");
            }
            return complete(store.issue(user));
        } else if ("linkPage".equals(route)) {
            return linkPage(call);
        } else if ("linkSubmit".equals(route)) {
            Store.User user = store.userFor(call.param("access_token"));
            String network = network(call.param("network"));
            if (user == null || network == null) {
                return error("invalid_request", "Sign in again to link an account.");
            }
            String externalUser = call.param("externalUserId");
            store.link(user, network, externalUser == null || externalUser.trim().isEmpty() ? null : externalUser.trim(),
                    null, null, null);
            return ApiServer.Reply.redirect("/login/complete?uihint=complete&network=" + network);
        } else if ("useNetwork".equals(route)) {
            return error("network_unavailable", "Signing in through " + call.param("network")
                    + " is not available here; sign in with e-mail and password.");
        } else if ("loginViaSocial".equals(route)) {
            String network = network(call.param("network"));
            Store.User user = network == null ? null : store.byNetwork(network, "", call.param("x_providerToken"));
            if (user == null) {
                return error("invalid_grant", "No account is linked to this " + call.param("network") + " sign-in.");
            }
            return complete(store.issue(user));
        } else if ("linkViaSocial".equals(route)) {
            Store.User user = store.userFor(cookie(call, LINK_COOKIE));
            String network = network(call.param("network"));
            if (user == null || network == null || call.param("x_providerToken") == null) {
                return error("invalid_request", "Sign in again to link an account.");
            }
            store.link(user, network, null, call.param("x_providerToken"), null, null);
            return ApiServer.Reply.redirect("/login/complete?uihint=complete&network=" + network);
        }
        return ApiServer.Reply.html(200, page(call.groups[0], "<p>You can close this page.</p>"));
    }

    /**
     * Password sign-in (form email, password, grant_type=password), sign-in with a linked Facebook
     * account (form externalUserId, externalAuthToken, loginProvider=facebook), or, with a JSON
     * body, the refresh of a session's tokens.
     */
    private ApiServer.Reply login(ApiServer.Call call) {
        if (call.query.get("client_id") == null || call.query.get("client_secret") == null) {
            return ApiServer.Reply.json(401, Json.obj("error", "invalid_client",
                    "error_description", "client_id and client_secret are required"));
        }
        if (call.contentType().contains("json")) {
            Map<String, Object> body = call.json();
            Store.Session session = "refresh_token".equals(Json.str(body, "grant_type"))
                    ? store.refresh(Json.str(body, "refresh_token")) : null;
            if (session == null) {
                return ApiServer.Reply.json(401, Json.obj("error", "invalid_grant",
                        "error_description", "The refresh token is unknown or was used already"));
            }
            return ApiServer.Reply.ok(tokens(session));
        }
        Store.User user;
        if ("facebook".equals(call.param("loginProvider"))) {
            user = store.byNetwork("facebook", call.param("externalUserId"), call.param("externalAuthToken"));
        } else {
            user = store.byEmail(call.param("email"));
            if (user != null && !user.password.equals(call.param("password"))) {
                user = null;
            }
        }
        if (user == null) {
            throw new ApiServer.ApiError(401, "invalidLogin", "Wrong e-mail or password");
        }
        Map<String, Object> body = tokens(store.issue(user));
        body.put("User", Json.obj("id", user.upmId, "email", user.email, "screenName", user.screenName));
        return ApiServer.Reply.nsl(body);
    }

    private static Map<String, Object> tokens(Store.Session session) {
        return Json.obj("access_token", session.accessToken, "refresh_token", session.refreshToken,
                "expires_in", Store.ACCESS_TOKEN_MILLIS / 1000, "token_type", "bearer", "user_id", session.upmId);
    }

    /** The page the SDK reads: its uihint=complete query carries the tokens and the user id. */
    private static ApiServer.Reply complete(Store.Session session) {
        return ApiServer.Reply.redirect("/login/complete?uihint=complete&access_token=" + encode(session.accessToken)
                + "&refresh_token=" + encode(session.refreshToken) + "&upmid=" + encode(session.upmId));
    }

    private static ApiServer.Reply error(String code, String reason) {
        return ApiServer.Reply.redirect("/login/error?uihint=error&code=" + encode(code) + "&reason=" + encode(reason));
    }

    private ApiServer.Reply loginPage(ApiServer.Call call, String message) {
        StringBuilder content = new StringBuilder();
        if (message != null) {
            content.append("<p class=\"error\">").append(message).append("</p>");
        }
        content.append("<form method=\"post\" action=\"/login/login.do\">")
                .append("<p><label>E-mail <input type=\"email\" name=\"email\" value=\"")
                .append(escape(call.param("email"))).append("\"></label></p>")
                .append("<p><label>Password <input type=\"password\" name=\"password\"></label></p>")
                .append("<p><button type=\"submit\">Sign in</button></p></form><p>");
        for (String network : NETWORKS) {
            content.append("<a href=\"/login/login.do?uihint=externallogin&network=").append(network)
                    .append("\">Sign in with ").append(network).append("</a> ");
        }
        content.append("</p><p><a href=\"/login/cancel?uihint=cancel\">Cancel</a></p>");
        return ApiServer.Reply.html(200, page("Sign in", content.toString()));
    }

    private ApiServer.Reply linkPage(ApiServer.Call call) {
        String accessToken = call.param("access_token");
        if (store.userFor(accessToken) == null) {
            return error("invalid_token", "Sign in again to link an account.");
        }
        String network = network(call.param("network"));
        StringBuilder content = new StringBuilder();
        if (network == null) {
            for (String each : NETWORKS) {
                content.append("<p><a href=\"/login/link.do?access_token=").append(encode(accessToken))
                        .append("&network=").append(each).append("\">Link ").append(each).append("</a></p>");
            }
        } else {
            content.append("<form method=\"post\" action=\"/login/link.do\">")
                    .append("<input type=\"hidden\" name=\"access_token\" value=\"").append(escape(accessToken)).append("\">")
                    .append("<input type=\"hidden\" name=\"network\" value=\"").append(network).append("\">")
                    .append("<p><label>Your ").append(network)
                    .append(" user name <input name=\"externalUserId\"></label></p>")
                    .append("<p><button type=\"submit\">Link ").append(network).append("</button></p></form>");
        }
        content.append("<p><a href=\"/login/cancel?uihint=cancel\">Cancel</a></p>");
        ApiServer.Reply reply = ApiServer.Reply.html(200, page("Link an account", content.toString()));
        reply.headers.put("Set-Cookie", LINK_COOKIE + "=" + accessToken + "; Path=/login; HttpOnly");
        return reply;
    }

    private static String network(String name) {
        for (String network : NETWORKS) {
            if (network.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return network;
            }
        }
        return null;
    }

    private static String cookie(ApiServer.Call call, String name) {
        String cookies = call.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h1>" + title.substring(0, 1).toUpperCase(Locale.ENGLISH) + title.substring(1)
                + "</h1>" + content + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
