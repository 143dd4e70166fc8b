package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.jalsalix.plusgps.model.run.Run;

/**
 * Provider for Google Fit run data
 */
public class GFITProvider {

    private static volatile GFITProvider sInstance;
    private static final String TAG = GFITProvider.class.getSimpleName();



    /**
     * Field and data type names under which NikeFuel values are identified.
     */
    public final static String NIKEFUEL_FEILD_NAME ="NIKEFUEL";
    public final static String NIKEFUEL_DATATYPE_NAME ="com.jalsalix.NIKEFUEL";


    private static final Object sLock = new Object();
    private Context context = null;

    /**
     * Singleton pattern.
     * Static method to get the instance of this class.
     *
     * @param context The current context.
     * @return An instance of this class.
     */
    public static GFITProvider getInstance(Context context) {
        if (sInstance != null) {return sInstance;
        } else {
            synchronized (sLock) {
                if (sInstance != null) {return sInstance;
                } else {
                    sInstance = new GFITProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }
    /**
     * Constructor private to create the GoogleFit provider.
     *
     * @param context The current context.
     */
    private GFITProvider(Context context) {
        // Holds the application context passed in by getInstance for the singleton's lifetime.
        this.context = context;

    }

    public void disableGoogleFit(){

    }


    public void insertRunData(Run run){

    }

    public void deleteRunData(Run run){

    }
}
