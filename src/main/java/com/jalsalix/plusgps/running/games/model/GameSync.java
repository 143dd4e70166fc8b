package com.jalsalix.plusgps.running.games.model;

import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;

/**
 * A stored sync of a game: the best sync of a game and the last sync of a player point at one.
 */
@DatabaseTable
public class GameSync extends AbstractModel {

    private static final long serialVersionUID = -4906812275096452170L;
}
