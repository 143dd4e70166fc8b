package com.jalsalix.plusgps.util;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * An id for this install of the app: a random UUID written to a private file on first use.
 */
public final class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    private static String sId;

    private Installation() {
    }

    public static synchronized String id(Context context) {
        if (sId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileUtils.writeStringToFile(installation, UUID.randomUUID().toString(), "UTF-8");
                }
                sId = FileUtils.readFileToString(installation, "UTF-8");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sId;
    }
}
