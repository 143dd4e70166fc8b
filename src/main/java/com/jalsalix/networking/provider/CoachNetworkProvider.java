/*
 * Entry points for restoring and backing up coach programs. Each wraps its config in the matching
 * request object and sends it uncached through makeNetworkRequest. The listener receives a list of
 * program schemas for a restore, or a String for a backup.
 */
package com.jalsalix.networking.provider;

import com.jalsalix.networking.request.CoachBackupRequest;
import com.jalsalix.networking.request.CoachRestoreRequest;
import com.jalsalix.networking.request.config.CoachBackupConfig;
import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class CoachNetworkProvider extends AbstractNetworkProvider {

	/**
	 * Static-only; never instantiated.
	 */
	private CoachNetworkProvider() { }
	
	public static void restorePrograms(CoachRestoreConfig config,
			SpiceManager mInstance,
			RequestListener<List<CoachServerProgramSchema>> listener) {
	    CoachRestoreRequest request = new CoachRestoreRequest(config);
	    makeNetworkRequest(mInstance, request, listener);
	}

	public static void backupProgram(CoachBackupConfig config,
			SpiceManager mInstance,
			RequestListener<String> requestListener) {
		CoachBackupRequest request = new CoachBackupRequest(config);
	    makeNetworkRequest(mInstance, request, requestListener);
	}

}
