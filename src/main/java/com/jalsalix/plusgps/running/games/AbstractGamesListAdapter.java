/*
 * Adapts a flat list of games into rows for an Android list, caching each row's child views in a
 * ViewHolder stored as the row's tag. setAllGameItems replaces the backing list and notifies the
 * list. getView then picks one of three row shapes through getItemViewType, inflates and looks up
 * that shape's views only when no recycled row is offered, and fills them through the populate
 * methods. Here every position reports the current-game type, so the invite and completed branches
 * run only when a subclass overrides getItemViewType. Items are stored as plain Objects, and
 * populateGameListItem casts the item at each position it handles to Game.
 */
package com.jalsalix.plusgps.running.games;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.gui.GameCurrentBanner;
import com.jalsalix.plusgps.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AbstractGamesListAdapter extends BaseAdapter {

    protected static final String TAG = AbstractGamesListAdapter.class.getSimpleName();

    /**
     * Row type codes returned by getItemViewType; they must stay within 0 to TOTAL_TYPE_COUNT - 1,
     * because the list keeps its recycled views per type index.
     */
    public static final int TYPE_GAME_CURRENT = 0;
    public static final int TYPE_GAME_INVITE = 1;
    public static final int TYPE_GAME_COMPLETED = 2;
    /**
     * Returned by getViewTypeCount and must match the number of TYPE_ constants, currently 3.
     */
    protected static final int TOTAL_TYPE_COUNT = 3;

    protected Context context;
    protected GamesProvider gamesProvider;
    protected UserFriendsProvider friendsProvider;
    protected ProfileDao settings;
    protected ValueUtil valueUtil;
    protected LayoutInflater inflater;
    /**
     * Layout inflated for both current and completed rows; invite rows always use the fixed
     * game_invite_list_item layout instead.
     */
    protected int rowLayoutId;

    /**
     * Backing rows; setAllGameItems replaces the whole contents.
     */
    protected List<Object> items = new ArrayList<Object>();


    public AbstractGamesListAdapter(Context context,
                                    LayoutInflater inflater, int rowLayoutId, ValueUtil valueUtil,
                                    UserFriendsProvider friendsProvider, GamesProvider gamesProvider) {
        this.context = context;
        // Supplies the distance unit that populateGameListItem converts each target into.
        this.settings = ProfileDao.getInstance(context);
        this.inflater = inflater;
        this.rowLayoutId = rowLayoutId;
        this.valueUtil = valueUtil;
        this.friendsProvider = friendsProvider;
        this.gamesProvider = gamesProvider;
    }

    /**
     * Clears, then copies the games into items, so later changes to the caller's list do not show
     * until this is called again; notifyDataSetChanged makes the list query getCount and getView
     * again.
     */
    public void setAllGameItems(List<Game> games) {
        items.clear();
        items.addAll(games);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different game after the list is
        // replaced.
        return position;
    }

    /**
     * Only the fields for the row's own type are set at inflation; the others stay null, so a
     * populate method must only touch its type's fields.
     */
    public static class ViewHolder {

        public TextView gameTitle;
        public TextView gameSubtitle;
        public GameCurrentBanner gameBanner;
        public ImageView gameBadge;
        public Button rematchButton;

        public ImageView friendPhoto;
        public TextView inviteTitle;
        public TextView inviteBody;

    }

    @Override
    public int getViewTypeCount() {
        return TOTAL_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to the current-game row; a subclass that mixes invites or completed
        // games must override this for the other switch branches to run.
        return TYPE_GAME_CURRENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the end returns null instead of throwing from items.get.
        if (position >= items.size()) {
            return null;
        }

        int type = getItemViewType(position);

        View v = convertView;
        ViewHolder holder;

        // With view types reported, the list only offers a recycled row of the same type, so the
        // holder read back from its tag has the fields this type's populate method expects.
        if (convertView == null) {

            holder = new ViewHolder();
            switch (type) {
                case TYPE_GAME_CURRENT: {

                    v = inflater.inflate(rowLayoutId, parent, false);

                    holder.gameTitle = (TextView) v.findViewById(R.id.challenge_title);
                    holder.gameSubtitle = (TextView) v.findViewById(R.id.challenge_subtitle);
                    holder.gameBanner = (GameCurrentBanner) v.findViewById(R.id.game_banner);

                    break;
                }
                case TYPE_GAME_INVITE: {

                    v = inflater.inflate(R.layout.game_invite_list_item, parent, false);

                    holder.friendPhoto = (ImageView) v.findViewById(R.id.friend_photo);
                    holder.inviteTitle = (TextView) v.findViewById(R.id.invite_title);
                    holder.inviteBody = (TextView) v.findViewById(R.id.invite_body);

                    break;
                }
                case TYPE_GAME_COMPLETED: {

                    v = inflater.inflate(rowLayoutId, parent, false);
                    holder.gameTitle = (TextView) v.findViewById(R.id.challenge_title);
                    holder.gameSubtitle = (TextView) v.findViewById(R.id.challenge_subtitle);
                    holder.gameBadge = (ImageView) v.findViewById(R.id.game_badge);
                    holder.rematchButton = (Button) v.findViewById(R.id.challenge_rematch);

                    break;
                }
            }
            // The tag lets a recycled row skip the findViewById calls; the else branch reads it
            // back.
            v.setTag(holder);


        } else {
            holder = (ViewHolder) v.getTag();
        }

        switch (type) {
            case TYPE_GAME_CURRENT: {
                // Current and completed rows share this method, which sets only the title and
                // subtitle; the banner, badge and rematch button are left as they were.
                populateGameListItem(holder, position);
                break;
            }
            case TYPE_GAME_INVITE: {
                populateGameInviteListItem(holder, position);
                break;
            }
            case TYPE_GAME_COMPLETED: {
                populateGameListItem(holder, position);
                break;
            }
        }

        return v;
    }

    /**
     * Invite rows are inflated and cached, but nothing is written into them here.
     */
    protected void populateGameInviteListItem(ViewHolder holder, int position) {
        // stubbed out

    }

    protected void populateGameListItem(ViewHolder holder, int position) {

        Game game = (Game) items.get(position);

        final String title = game.getName().toUpperCase(Locale.getDefault());
        UnitValue target = game.getTargetUnitValue();
        // Converts the target into the user's chosen unit before formatting, e.g. a 5 km target
        // with miles selected becomes a UnitValue of about 3.11 miles.
        target = new UnitValue(settings.getDistanceUnit(), target.convertTo(settings.getDistanceUnit()));
        String subTitle = valueUtil.format(target, true, 2, false);

        holder.gameTitle.setText(title);
        holder.gameSubtitle.setText(subTitle);

    }



}
