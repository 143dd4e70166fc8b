/*
 * Builds one shared instance that loads language display names from string resources, reads
 * country-to-support-number pairs from the support.txt asset, and starts a background thread that
 * works out the device's country and saves it in the profile. Country detection tries the last
 * known network location through the Geocoder first and falls back to the SIM's country ISO code,
 * upper-casing whichever it finds. getSupportPhoneByLocale reads that saved country back from the
 * profile, so its answer depends on that thread having finished.
 */
package com.jalsalix.plusgps.util.language;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.temp.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleProvider {

	private static volatile LocaleProvider sInstance;
	static final String TAG = LocaleProvider.class.getSimpleName();
	Context context;
	ProfileDao profileDao;
	private static Map<Locale, String> descriptionsMap = new HashMap<Locale, String>(7);
	private static Map<String,String> supportPhoneNumbers = new HashMap<String,String>(16);
	private static final Object sLock = new Object();
	
	/**
	 * Singleton pattern; call this instead of the constructor
	 */
	public static LocaleProvider getInstance(Context context) {

		// Fast path without locking; the second check under sLock stops two threads that both saw
		// null from each building an instance.
		if (sInstance != null) {
			return sInstance;
		} else {
			synchronized(sLock) {
				if (sInstance != null) {
					return sInstance;
				}
				// The application context is kept, so a short-lived caller context is never held
				// by the long-lived instance.
				sInstance = new LocaleProvider(context.getApplicationContext());
				return sInstance;
			}
		}

	}

	private LocaleProvider(Context context) {
		this.context = context;
		this.profileDao = ProfileDao.getInstance(context);
		setup();
		setupPhoneNumbers();
		// Runs last so profileDao is already set when the thread uses it; the constructor returns
		// without waiting for the thread.
		findRealLocation();
	}

    /***
         * Read all the country code mappings from Assets/support.txt to map them
         * to their respective support numbers
         */
        private void setupPhoneNumbers() {
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {

                is = context.getResources().getAssets().open("support.txt");
                isr = new InputStreamReader(is, Charset.defaultCharset());
                br = new BufferedReader(isr);

                String line = null;
                while((line = br.readLine()) != null) {
                    // Only lines with exactly one colon and text after it are kept: "US:123" gives
                    // two parts, while a line with no colon, a trailing colon such as "US:" or two
                    // colons such as "US:1:2" is skipped.
                    String[] KVP = line.split(":");
                    if(KVP.length == 2) {
                        supportPhoneNumbers.put(KVP[0], KVP[1]);
                    }
                }

            } catch (IOException e) {
                // A read failure keeps the pairs already loaded, so the map may be partial or
                // empty.
                e.printStackTrace();
            } finally {
                try {
                    if(br != null) {
                        br.close();
                    }
                    if(isr != null) {
                        isr.close();
                    }
                    if(is != null) {
                        is.close();
                    }
                } catch (IOException e) {}
            }
        }

    private void findRealLocation () {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String countryCode = null;
                    LocationManager locationManager = (LocationManager) context
                            .getSystemService(Context.LOCATION_SERVICE);
                    // Only the network provider's cached fix is used and no new fix is requested,
                    // so this is null when that provider has none.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Geocoder geoCoder = new Geocoder(context);
                    if(location != null) {
                        try {
                            List<Address> addList = geoCoder.getFromLocation(
                                    location.getLatitude(), location.getLongitude(), 1);
                            if (addList != null && addList.size() > 0) {
                                Log.d(TAG, "Location: " + addList.get(0).getCountryCode());
                                countryCode = addList.get(0).getCountryCode();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached when there was no location, no address, no country code or an
                    // IOException; an empty SIM country is stored as null.
                    if(TextUtils.isEmpty(countryCode)){
                        String simCountryCode;
                        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        simCountryCode = telMan.getSimCountryIso();

                        if(TextUtils.isEmpty(simCountryCode)){
                            simCountryCode = null;
                        } else {
                            simCountryCode = simCountryCode.toUpperCase(Locale.US);
                        }

                        profileDao.setCountry(simCountryCode);
                    } else {
                        profileDao.setCountry(countryCode.toUpperCase(Locale.US));
                    }

                } catch (Exception e) {
                    // Any other failure, such as a SecurityException when location permission is
                    // missing, clears the saved country.
                    profileDao.setCountry(null);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

	public void setup() {
		// Cleared first so each call rebuilds the seven entries from the current resource strings.
		descriptionsMap.clear();
		descriptionsMap.put(new Locale("en"), getString(R.string.english_us));
		descriptionsMap.put(new Locale("fr"), getString(R.string.french));
		descriptionsMap.put(new Locale("de"), getString(R.string.german));
		descriptionsMap.put(new Locale("es", "AR"),getString(R.string.spanish_lat));
		descriptionsMap.put(new Locale("ja"), getString(R.string.japanese));
		descriptionsMap.put(new Locale("zh", "CN"), getString(R.string.chinese));
		descriptionsMap.put(new Locale("ko"), getString(R.string.korean));
	}
	
	private String getString(int stringId) {
		return context.getResources().getString(stringId);
	}

	public Collection<Locale> getLocales() {
		// Returns the live key view of the static map, so a later setup() call changes what the
		// caller sees.
		return descriptionsMap.keySet();
	}
	
	/**
	 * Variant is ignored; new Locale("en") and new Locale("en","US") are unequal because their
	 * countries are "" and "US".
	 */
	public boolean localeEquals(Locale a, Locale b) {
		return (a.getCountry().equals(b.getCountry()) && a.getLanguage().equals(b.getLanguage()));
	}

    /***
         * Get User Country and Match it with the respective support number
         */
        public String getSupportPhoneByLocale(){
            String userCountryCode = profileDao.getCountry();
            if(!TextUtils.isEmpty(userCountryCode)){
                for(String countryCode: supportPhoneNumbers.keySet()){
                    // Substring match, not equality: profile country "CA" matches a key "US,CA" as
                    // well as "CA", and if several keys match, HashMap iteration order decides
                    // which number is returned.
                    if(countryCode.indexOf(userCountryCode.toUpperCase(Locale.US)) >= 0){
                        return supportPhoneNumbers.get(countryCode);
                    }

                }
            }
            return null;
        }
}
