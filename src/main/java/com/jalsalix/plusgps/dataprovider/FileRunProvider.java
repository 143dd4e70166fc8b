package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.os.Environment;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.StreamUtils;
import com.jalsalix.plusgps.util.crypto.PasswordCipher;
import com.jalsalix.temp.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles saving/retrieving run data from the file system
 */
public class FileRunProvider {
    private static final String TAG = FileRunProvider.class.getSimpleName();

    //Singleton pattern variables
    private static volatile FileRunProvider sInstance;
    private static final Object sLock = new Object();

    public static final String JSON_EXTN = ".json";

    private ProfileDao mProfileDao;
    private PasswordCipher mObfuscator;
    
    /**
     * Singleton pattern. 
     * Static method to get the instance of this class.
     *
     * @param context The current context.
     * @return An instance of this class.
     */
    public static FileRunProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                } else {
                    sInstance = new FileRunProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }
    
    /**
     * Constructor to create the Run Details provider.
     * 
     * @param context The current context.
     */
    private FileRunProvider(Context context) {
        mProfileDao = ProfileDao.getInstance(context);
    }

    /**
     * Save the details for the run with this name
     * @param run
     * @param details
     */
    public void saveDetails(Run run, String details) {
        // Bytes use the platform default charset.
        saveDetails(run, new ByteArrayInputStream(details.getBytes()));
    }

    /**
     * Save the details for the run with this name
     * @param run
     * @param stream
     */
    public boolean saveDetails(Run run, InputStream stream) {
        // Returns true only after the whole encrypted copy was written. It returns false if the
        // directory cannot be created or any IOException occurs.
        boolean result = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        //Create the storage directory
        File dir = new File(Environment.getExternalStorageDirectory(), "nikeplusgps");
        if (dir.exists() || dir.mkdirs()) {
            //Open a streaming output channel
            File file = new File(getRunName(run.getRunId()));
            try {
                //Encrypt
                inputStream = getObfuscator().encrypt(stream);
                outputStream = new FileOutputStream(file);
                //Write the data
                StreamUtils.copy(inputStream, outputStream);
                result = true;
            } catch (IOException e) {
                Log.e(TAG, "saveDetails", e);
            } finally {
                StreamUtils.closeQuietly(inputStream);
                StreamUtils.closeQuietly(outputStream);
            }
        }
        
        return result;
    }

    /**
     * Get the details for the run with this name
     */
    public InputStream getRunDetails(Run run) {
        InputStream inputStream = null;
        InputStream outputStream = null;

        String runId = run.getRunId();
        //Look for and delete any old run files
        deleteOldRun(runId);
        
        //Open a streaming input channel
        File file = new File(getRunName(runId));
        try {
            inputStream = new FileInputStream(file);
            //Decrypt
            outputStream = getObfuscator().decrypt(inputStream);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "getRunDetails", e);
        } catch (IllegalArgumentException e) {
            //File could not be decrypted, delete
            file.delete();
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }

        return outputStream;
    }

    /**
     * Lazily create the cipher keyed with the profile hash code
     */
    private PasswordCipher getObfuscator() {
        // Keyed once, with the hash code present at first use, for the singleton's lifetime.
        if (mObfuscator == null) {
            mObfuscator = new PasswordCipher(mProfileDao.getHashCode());
        }
        return mObfuscator;
    }

    /**
     * If there is a run file with the old name delete it
     * @param runId
     */
    private void deleteOldRun(String runId) {
        File file = new File(getOldRunName(runId));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * @param runId
     * @return The run file name
     */
    private String getOldRunName(String runId) {
        return getFolder() + "/run-" + runId + JSON_EXTN;
    }

    /**
     * @param runId
     * @return The run file name
     */
    private String getRunName(String runId) {
        // For run id "42" this gives <folder>/run-42v2.json; the old name is run-42.json.
        return getFolder() + "/run-" + runId + "v2" + JSON_EXTN ;
    }

    /**
     * @return the folder where the runs are stored
     */
    public static String getFolder() {
        return Environment.getExternalStorageDirectory() + "/nikeplusgps";
    }
}
