/*
 * Turns Android location callbacks for one provider, GPS or network, into GpsFixImpl samples for a
 * LocationProcessor. enableSamples starts a HandlerThread whose LocationWorker registers and
 * removes the location, NMEA and GPS status listeners, so provider callbacks arrive on that
 * thread. onLocationChanged builds fixes, speed-checking the first GPS pair and using NMEA
 * altitude once one is parsed, and deposits them along with provider-status messages and signal
 * flags. process handles those three kinds of item: it pushes fixes and messages to the sink and
 * forwards fixes and flags to a lazily created GPSReceiverImpl. injectLocation feeds external
 * fixes into the same path.
 */
package com.telnonex.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.telnonex.support.AppEnvironment;
import com.telnonex.support.ConsumerThread;
import com.telnonex.support.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.GeoMath;
import unnamed.GpsFixImpl;
import unnamed.SensorRegistry;

public class LocationSampler extends ConsumerThread
	implements GpsStatus.Listener, GpsStatus.NmeaListener, LocationListener
{
	private static final Logger LOG = Logger.getLogger(LocationSampler.class);
	
	/**
	 * What codes handled by LocationWorker.handleMessage; any other code goes to Handler's default
	 * handling.
	 */
	private static final int MSG_ENABLE_UPDATES = -5743;
	private static final int MSG_DISABLE_UPDATES = -5744;
	private static final int MSG_REMOVE_UPDATES = -5745;
	
	private final LocationProcessor sink;
	
	// -459 is GPS, -460 is network
	private final int locationType;
	private final LocationManager locationManager;
	private final LocationListener locationListener;
	/**
	 * GPS warm-up state: 1 means no location yet, 2 means one is held in pendingLocation, and any
	 * other value (78 after the pair is checked) lets locations pass straight through.
	 */
	private int sampleState;
	private ProfileTable maxSpeedFilter;

	private Location pendingLocation;

	/**
	 * Written only by LocationWorker on the worker thread once listeners are registered or
	 * removed; enableSamples reads it to decide whether a message is needed.
	 */
	private boolean workerActive;
	private HandlerThread workerThread;
	private LocationWorker workerHandler;
	
	// Altitude parsed from NMEA GGA sentences; preferred over the
	// location's own altitude once one has been parsed.
	private boolean hasNmeaAltitude = false;
	private double nmeaAltitude = 0.0;
	/**
	 * Matches one whole sentence: '$', a body without '*' or '$' (group 1), an optional two-digit
	 * uppercase hex checksum (group 2) and a trailing CRLF.
	 */
	private final Pattern NMEA_PATTERN = Pattern.compile("\\$([^*$]*)(?:\\*([0-9A-F][0-9A-F]))?\r\n");
	
	private GPSReceiverImpl gpsReceiver = null;
	private boolean gpsInitialized = false;
	
	private boolean awaitingFirstFix;
	
	private boolean disabled;

	LocationSampler(LocationProcessor iSink, int iLocationType) {
		super(true, 12, null);
		
		sink = iSink;
		locationListener = this;
		locationType = iLocationType;
		locationManager = AppEnvironment.getLocationManager();
	}
	
	/**
	 * The thread and handler are created on the first enable and then reused; a disable sends
	 * nothing unless the worker has already registered listeners.
	 */
	void enableSamples(boolean iEnable) {
		LOG.info("enableLocationSamples enable: " + iEnable + " locationType: "
				+ (locationType == -459 ? "GPS" : "NETWORK"));
		if(iEnable) {
			if(!workerActive) {
				sampleState = 1;
				if(workerThread == null) {
					workerThread = new HandlerThread("");
					workerThread.start();
					workerHandler = new LocationWorker(workerThread.getLooper());
				}
				obtainMessage(MSG_ENABLE_UPDATES).sendToTarget();
				LOG.warning("enableLocationSamples location updates request sent to LocationWorker");
			}
		} else {
			if(workerThread != null && workerHandler != null) {
				if(workerActive) {
					obtainMessage(MSG_DISABLE_UPDATES).sendToTarget();
					LOG.warning("enableLocationSamples location updates removal request sent to LocationWorker");
				}
			} 
		}
		awaitingFirstFix = iEnable;
	}
	
	void setMaxSpeedFilter(ProfileTable iSpeedTable) {
		maxSpeedFilter = iSpeedTable;
	}
	
	@Override
	public void onLocationChanged(Location iLocation) {
		// Fixes are built only while SensorRegistry reports itself disabled; otherwise the
		// location is dropped.
		if (!SensorRegistry.isEnabled()) {
			if(awaitingFirstFix) {
				LOG.warning("onLocationChanged first location after an enable location: " + iLocation);
				awaitingFirstFix = false;
			}
			int icon = 10004;
			float hAcc = iLocation.getAccuracy();
			float vAcc = -1;
			int satellites = 0;
			// Wall-clock time replaces the provider's time, so both the pair check and the fix use
			// System.currentTimeMillis.
			iLocation.setTime(System.currentTimeMillis());
			if (locationType == -459) {
				// With a limit of 10, a pair 30 apart in 2 s gives speed 15 and the held location
				// is discarded; 16 apart gives 8 and both are emitted, the held one first.
				switch (sampleState) {
				case 1:
					pendingLocation = iLocation;
					sampleState = 2;
					return;
				case 2:
					{
						// Set before the recursive call so that call skips this switch and emits
						// pendingLocation as an ordinary fix.
						sampleState = 78;
						double lDistance = GeoMath.distance(pendingLocation.getLatitude(), 
								pendingLocation.getLongitude(), 
								iLocation.getLatitude(), iLocation.getLongitude());
						// If both locations got the same millisecond, lTime is 0 and the speed is
						// infinite or NaN, which fails the limit check and drops the held
						// location.
						double lTime = (iLocation.getTime() - pendingLocation.getTime()) / 1E3;
	
						boolean lPass = true;
						if(maxSpeedFilter != null) {
							double lSpeed = lDistance / lTime;
							lPass = (lSpeed <= maxSpeedFilter.getRangeLimit());
						}
						if(lPass) {
							onLocationChanged(pendingLocation);
							pendingLocation = null;
						}
					}
					break;
				}
				Bundle extras = iLocation.getExtras();
				if (extras != null)
					satellites = extras.getInt("satellites");
				// Network fixes keep vAcc -1, which SignalQuality.updateFix answers with zero
				// signal.
				vAcc = hAcc * 2.25F;
				icon = 0;
			}

			// A parsed GGA altitude is used for every later fix; negative altitudes are clamped,
			// e.g. -12.5 becomes 0.
			double alt = hasNmeaAltitude ? nmeaAltitude : iLocation.getAltitude();
			alt = Math.max(0, alt);
			GpsFixImpl fix = new GpsFixImpl(icon, iLocation.getLongitude(), iLocation.getLatitude(), 
					alt, hAcc, vAcc, iLocation.getSpeed(),
					iLocation.getBearing(), satellites, iLocation.getTime());
			deposit(fix);
		}
	}
	
	@Override
	public void onProviderDisabled(String iProvider)
	{
		LOG.warning("GPS PROVIDER DISABLED %s", iProvider);
	}
	
	@Override
	public void onProviderEnabled(String iProvider)
	{
		LOG.warning("GPS PROVIDER ENABLED %s", iProvider);
	}
	
	@Override
	public void onStatusChanged(String iProvider, int iStatus, Bundle iExtras)
	{
		// AVAILABLE deposits true then MESSAGE_RESUME; TEMPORARILY_UNAVAILABLE deposits false then
		// MESSAGE_SUSPEND; OUT_OF_SERVICE deposits false then MESSAGE_PAUSE; any other status
		// deposits only MESSAGE_RESUME.
		if(!disabled && locationType != -460) {
			Integer message = LocationProcessor.MESSAGE_RESUME;
			if(iStatus == LocationProvider.AVAILABLE) { 
				LOG.warning("GPS PROVIDER TEMPORARILY AVAILABLE %s", iProvider);
				deposit(true);
			}
			if(iStatus == LocationProvider.TEMPORARILY_UNAVAILABLE) { 
				LOG.warning("GPS PROVIDER TEMPORARILY UNAVAILABLE %s", iProvider);
				message = LocationProcessor.MESSAGE_SUSPEND;
				deposit(false);
			} else if(iStatus == LocationProvider.OUT_OF_SERVICE) {
				LOG.warning("GPS PROVIDER OUT OF SERVICE %s", iProvider);
				message = LocationProcessor.MESSAGE_PAUSE;
				deposit(false);
			}
			deposit(message);
		} 
	}
	
	@Override
	public void onGpsStatusChanged(int event)
	{
		switch (event)
		{
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			LOG.warning("GPS_EVENT_FIRST_FIX");
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			LOG.warning("GPS_EVENT_STARTED");
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			LOG.warning("GPS_EVENT_STOPPED");
			break;
		}
	}
	
	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		if(disabled) {
			return;
		}
		// Try to get altitude from GPGGA sentences
		Matcher m = NMEA_PATTERN.matcher(nmea);
		if (m.matches()) {
			String sentence = m.group(0);
			String data = m.group(1);
			String checksum = m.group(2);
			
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			splitter.setString(data);
			String id = splitter.next();
			// In "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n" the eight
			// skipped fields lead to altitude "545.4".
			if (id.equals("GPGGA")) {
				// Found GGA sentence
				splitter.next(); // Time
				splitter.next(); // Latitude
				splitter.next(); // Latitude (N/S)
				splitter.next(); // Longitude
				splitter.next(); // Longitude (E/W)
				splitter.next(); // Fix quality
				splitter.next(); // Satellites used
				splitter.next(); // HDOP
				String altitude = splitter.next();
				splitter.next(); // Altitude units (M)
				// An empty field or a parse failure keeps the previous altitude.
				if (altitude != null && altitude.length() > 0) {
					try {
						nmeaAltitude = Double.parseDouble(altitude);
						LOG.debug("Got nmea altitude %f", nmeaAltitude);
						hasNmeaAltitude = true;
					} catch (Exception e) {
						LOG.error("Failed to parse altitude from '" + altitude + "'");
					}
				}
			}
		}
	}
	
	@Override
	protected void process(Object iItem, int iMessage) {
		// Fixes always reach the sink; only those with nonzero timeMs are forwarded, which keeps
		// back the all-zero fix deposited on disable.
		if(iItem instanceof GpsFixImpl) {
			GpsFixImpl lFix = (GpsFixImpl)iItem;
			sink.pushSample(lFix);
			sink.drainOutputs();
			
			if(lFix.timeMs != 0) {
				forwardFix(lFix);
			}
		} else if(iItem instanceof Integer) {
			sink.onMessage((Integer)iItem);
		} else if(iItem instanceof Boolean) {
			// Unlike forwardFix, this never creates the receiver.
			forwardEnabled((Boolean)iItem);
		}
	}
	
	/**
	 * Blocks until workerHandler is set; the Message carries the application context as obj, and
	 * an interrupt becomes an InternalError.
	 */
	private Message obtainMessage(int iType) {
		try {
			synchronized(this) {
				while(workerHandler == null) {
					wait();
				}
			}
		} catch (InterruptedException e) {
			throw new InternalError(e.toString());
		}
		return Message.obtain(workerHandler, iType, AppEnvironment.getContext());
	}
	
	/**
	 * Because requestLocationUpdates is called here without a looper argument, Android delivers
	 * the location callbacks on this handler's thread.
	 */
	private class LocationWorker extends Handler {
		
		public LocationWorker(Looper iLooper) {
			super(iLooper);
		}

		@Override
		public void handleMessage(Message iMessage) {
			int lType = iMessage.what;
			
			switch(lType) {
			case MSG_ENABLE_UPDATES:
				if(locationType == -459) {
					try {
						// The status listener only logs; platforms without the GpsStatus API refuse it.
						locationManager.addGpsStatusListener(LocationSampler.this);
					} catch (UnsupportedOperationException e) {
					}
					locationManager.addNmeaListener(LocationSampler.this);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				} else {
					try
					{
						// A missing network provider throws IllegalArgumentException, which is
						// ignored; workerActive is set either way.
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
					}
					catch (IllegalArgumentException e)
					{
					}
				}
				workerActive = true;
				break;
			case MSG_DISABLE_UPDATES:
				locationManager.removeUpdates(locationListener);
				try {
					locationManager.removeGpsStatusListener(LocationSampler.this);
				} catch (UnsupportedOperationException e) {
				}
				locationManager.removeNmeaListener(LocationSampler.this);
				// Only after a real enable does the sink receive a zero-filled fix carrying this
				// provider's icon.
				if(workerActive) {
					int icon = locationType == -459 ? 0 : 10004;
					GpsFixImpl fix = new GpsFixImpl(icon,
						0, 0, 0, 0, 0, 0, 0, 0, 0);
					deposit(fix);
				}
				workerActive = false;
				break;
			case MSG_REMOVE_UPDATES:
				locationManager.removeUpdates(locationListener);
				break;
			default:
				super.handleMessage(iMessage);
			}
		}
		
	}
	
	public GPSReceiverImpl getGPSReceiverImpl()
	{
		if (gpsReceiver == null)
			initGPSReceiver();
		return gpsReceiver;
	}
	
	/**
	 * gpsInitialized is set before the attempt, so after a failure forwardFix and injectLocation
	 * do not retry, while getGPSReceiverImpl does because it checks gpsReceiver for null.
	 */
	private void initGPSReceiver()
	{
		LOG.debug("initGPSReceiver began");
		gpsInitialized = true;
		try
		{
			gpsReceiver = GPSReceiverImpl.getInstance(this);
			LOG.debug("initGPSReceiver gpsReceiver: " + gpsReceiver);
		}
		catch (Exception e)
		{
			LOG.debug("initGPSReceiver Exception: " + e.getMessage(), e);
		}
		LOG.debug("initGPSReceiver end");
	}
	
	/**
	 * Seconds become whole milliseconds by truncation, e.g. 12.3456 s gives 12345; the fix skips
	 * the SensorRegistry check and the warm-up pair.
	 */
	public void injectLocation(double iTimeSeconds, double iLat, double iLong, double iAlt, double iBearing, double iSpeed,
			double iHorizAccuracy, double iVertAccuracy)
	{		
		long tsmillis = (long)(iTimeSeconds * 1000);
		GpsFixImpl fix = new GpsFixImpl(0, iLong, iLat, iAlt, 
				(float)iHorizAccuracy, (float)iVertAccuracy, (float)iSpeed, (float)iBearing, 0, tsmillis);
		if (!gpsInitialized)
			initGPSReceiver();
		deposit(fix);
	}
	
	boolean isEnabled() {
		return workerActive;
	}
	
	private void forwardFix(GpsFixImpl iFix) {
		if (!gpsInitialized)
			initGPSReceiver();
		if (gpsReceiver != null)
		{
			gpsReceiver.forwardGpsFix(iFix);
		}
	}
	
	private void forwardEnabled(boolean iEnabled) {
		if (gpsReceiver != null)
			gpsReceiver.forwardGpsSignal(iEnabled);
	}
}
