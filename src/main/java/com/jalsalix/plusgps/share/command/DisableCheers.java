/*
 * Turns cheers off through the given FacebookDao as a SyncCommand. The constructor rejects a null
 * DAO, and doWork fails with ShareException unless cheers are currently on.
 */
package com.jalsalix.plusgps.share.command;

import com.jalsalix.plusgps.commands.SyncCommand;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.share.ShareException;

import java.security.InvalidParameterException;

/**
 * Disable cheers
 */
public class DisableCheers extends SyncCommand {

    private FacebookDao facebookDao;

    public DisableCheers(FacebookDao facebookDao) {

        if (facebookDao == null) {
            throw new InvalidParameterException("facebookDao was null");
        }
        this.facebookDao = facebookDao;
    }

    @Override
    protected void doWork() throws ShareException {

        // Requires cheers to be on: if they are already off, the command throws before writing
        // anything.
        if (!facebookDao.isCheersOn()) {
            throw new ShareException("isCheersOn was true");
        }
        facebookDao.setCheersOn(false);
    }
}
