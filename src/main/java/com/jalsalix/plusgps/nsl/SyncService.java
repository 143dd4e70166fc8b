package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.model.json.Run;

import java.io.File;

/**
 * Service wrapper for synchronization APIs.
 */
public interface SyncService {
    /**
     * Perform synchronization operation to send a run to the service.
     *  @param run - Run to sync.
     * @param file - Optional file to sync as a multi-part.
     * @param handler - ServiceResultHandler
     */
    ServiceResult sync(Run run, File file, ServiceResultHandler handler);

    /**
     * Complete the synchronization process.
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult syncComplete(ServiceResultHandler serviceResultHandler);

    /**
     * Query the current synchronization status.
     *
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult syncStatus(String syncId, ServiceResultHandler handler);
}
