/*
 * Shares a game as a COG-type post whose graph path is built from the chosen Action, with a medal
 * image for each action. generateShareUrl must run before getExtraParams, because the challenge
 * parameter is read from the link that generateShareUrl sets. In a test-app namespace,
 * getExtraParams also rewrites the published path, so the final path depends on the host
 * configuration passed in.
 */
package com.jalsalix.plusgps.model.social;

import android.net.Uri;
import android.os.Bundle;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.running.games.model.Game;

import org.apache.http.HttpHost;

public class GameShareMessage extends ShareMessage {
	
	private static final long serialVersionUID = -1686293628643852138L;
	
	/**
	 * Each action pairs the id used in the published graph path with a medal drawable and a
	 * display string resource.
	 */
	public enum Action {
		WON("won", R.drawable.share_game_medal_gold, R.string.share_action_won),
		FINISHED("finished", R.drawable.share_game_medal_white, R.string.share_action_finished),
		JOINED("join", R.drawable.share_game_medal_black, R.string.share_action_joined),
		STARTED("started", R.drawable.share_game_medal_black, R.string.share_action_started);

		public String id;
        public int medal;
        public int name;

        Action(String id, int medal, int name) {
            this.id = id;
            this.medal = medal;
            this.name = name;
        }
    }
	
	private Game game;
	private Action action;

	public GameShareMessage(Game game, SocialNetwork socialNetwork, String title, String externalId, Action action) {
		super(socialNetwork, title, "", "", "", "", "", false, true, externalId, null);
		this.game = game;
		this.setType(SHARE_MESSAGE_TYPE.COG);
		// A null action leaves the published path unset and is reported as a handled exception
		// rather than thrown.
		if (action != null) {
			this.setPublishedId("me/nikeapp:" + action.id);
		}
		this.action = action;

		if (action == null) {
			Crittercism.logHandledException(new NullPointerException("Constructor passed null Action"));
		}
	}

	public int getImageResId() {
		return action.medal;
	}
	
	@Override
	public Bundle getExtraParams(NikeServiceHostConfiguration hostConfig)  {
		Bundle params = new Bundle();
		String challengeUrl = getLinkUrl();

		String namespace = hostConfig.get().getFacebookAppNamespace();
		if (namespace.contains("nike_test_app")) {
			// test app namespaces get an extra query param and their own action path
			challengeUrl += "&ecn=true";
			// This runs on every call and replaces the path set in the constructor, using the
			// configured namespace instead of the default one.
			this.setPublishedId("me/" + namespace + ":" + action.id);
		}

		params.putString("challenge", challengeUrl);
		return params;
	}
	
	@Override
	public String getDetailType() {
		return "com.jalsalix.plus.one.ChallengeDetail";
	}
	
	@Override
	public String getDetailTypeId() {
		return game.getGameId();
	}
	
	public Action getAction() {
		return this.action;
	}
	
	/**
	 * Sets the link URL associated with this game
	 */
	@Override
	public void generateShareUrl(NikeServiceHost host) {
		HttpHost serverHost = host.getServerConfig().getSocialLoginHost();
		Uri.Builder builder = new Uri.Builder()
				.scheme(serverHost.getSchemeName())
				.encodedAuthority(serverHost.getHostName())
				.appendEncodedPath("plus/games")
				.appendPath(game.getGameId());

		Uri challengeUri = builder.build();
		this.setOriginalLinkUrl(challengeUri.toString());

		builder = challengeUri.buildUpon()
				.appendQueryParameter("external_share_id", this.externalId);

		this.setLinkUrl(builder.build().toString());
		this.shortenedLink = false;
	}
	
	@Override
	public String getTitleWithLink() {
		return title + " " + getLinkUrl();
	}
}
