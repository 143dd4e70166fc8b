/*
 * A list entry for a section title in a friend-tagging list; it reports itself as a header,
 * neither an item nor a year header.
 */
package com.jalsalix.plusgps.share;

import com.jalsalix.plusgps.gui.ListItem;

public class TagFriendsHeader implements ListItem
{
    private static final long serialVersionUID = 7927298751434814337L;

    public String title;

    public TagFriendsHeader(String title)
    {
        this.title = title;
    }

    @Override
    public boolean isItem()
    {
        return false;
    }

    @Override
    public boolean isHeader()
    {
        return true;
    }

    @Override
    public boolean isYearHeader()
    {
        return false;
    }
}
