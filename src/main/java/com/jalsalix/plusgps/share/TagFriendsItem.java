/*
 * A list entry wrapping one FacebookFriend in a friend-tagging list; it reports itself as an item,
 * neither a header nor a year header.
 */
package com.jalsalix.plusgps.share;

import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.model.social.FacebookFriend;

public class TagFriendsItem implements ListItem
{
    private static final long serialVersionUID = 7645726967470218003L;

    /**
     * A public field, false by default, that callers read and toggle directly to track whether
     * this friend is chosen.
     */
    public boolean isSelected;
    private FacebookFriend friend;

    public TagFriendsItem(FacebookFriend friend)
    {
        this.friend = friend;
    }

    public FacebookFriend getFriend()
    {
        return friend;
    }

    public void setFriend(FacebookFriend friend)
    {
        this.friend = friend;
    }

    @Override
    public boolean isItem()
    {
        return true;
    }

    @Override
    public boolean isHeader()
    {
        return false;
    }

    @Override
    public boolean isYearHeader()
    {
        return false;
    }
}
