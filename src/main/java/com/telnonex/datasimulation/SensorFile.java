/*
 * Replays a recorded sensor data file as if the sensors were live. It detects one of eight file
 * layouts from the first byte or header line, and reads accelerometer, GPS, pressure, tag and
 * string samples from it. `dispatchSample` holds each paced sample back until the next one
 * arrives, waits for the recorded gap (scaled by playback speed and reduced by the measured
 * delivery gap), and then hands the held sample to the registered listener. Readers and dispatch
 * share the time-base fields (`firstSample`, `previousTime`, `firstTime`, `startOffset`), so these
 * must be reset before a new file is read. A static singleton is created by `getNewSimulator` and
 * set again by each non-scan load.
 */
package com.telnonex.datasimulation;

import com.telnonex.environment.PressureSensor;
import com.telnonex.location.GPSReceiverImpl;
import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AccelerometerListener;
import unnamed.AccelerometerSample;
import unnamed.BinarySample;
import unnamed.GpsListener;
import unnamed.GpsSample;
import unnamed.PacketReader;
import unnamed.PressureListener;
import unnamed.PressureSample;
import unnamed.SensorRegistry;
import unnamed.StringSample;
import unnamed.TagReceiver;
import unnamed.TagSample;
import unnamed.TimePulseListener;
import unnamed.TimedSample;

public class SensorFile {
   /**
    * Same text as the prefix `dispatchSample` looks for in format-7 string samples; the payload of
    * such a sample lists sensor names separated by commas.
    */
   public static final String FPDC_META_KEY_SENSORS = "fpdc.sensors";

   /**
    * Type -999 marks a skipped packet in `readMultiSample` so its loop keeps reading; it is
    * compared by identity, not by value.
    */
   static final TimedSample sentinelSample = new TimedSample(-999, 0.0);
   private static SensorFile instance = null;
   private static final Logger logger = Logger.getLogger(SensorFile.class);
   boolean playbackRepeat = false;
   /**
    * Monitor that `dispatchSample` waits on while paused; `setPaused(false)` notifies it.
    */
   private final Object pauseLock = new Object();
   private boolean paused = false;
   /**
    * Cursor for `hasNext` and `readNext` over `samples`.
    */
   int readIndex;
   /**
    * Count of 242 markers seen in the tagged binary format; each adds 1000 ms to the 12-bit record
    * time.
    */
   private int wrapCount;
   /**
    * When true, `readTaggedAccel` subtracts 1.84e-4 s from every interval it computes.
    */
   private boolean driftCorrected;
   /**
    * Millisecond time of the previous tagged-format accelerometer record, used as the start of the
    * next interval.
    */
   private int baseTime;
   GpsListener gpsReceiver;
   AccelerometerListener accelerometerReceiver;
   private PressureListener pressureReceiver;
   TimePulseListener pulseReceiver;
   /**
    * The timed sample held back by `dispatchSample`; it is delivered when the next timed sample
    * arrives, so delivery runs one sample behind reading.
    */
   TimedSample lastSample;
   private TagReceiver tagReceiver;
   boolean finished;
   /**
    * Multiplies every wait, so 2.0 doubles each pause and 0.5 halves it.
    */
   private float playbackSpeed;
   /**
    * When set, text accelerometer counts are divided by 273 instead of 256.
    */
   private boolean alternateScale;
   /**
    * Last absolute time seen, from which accelerometer intervals are computed.
    */
   double previousTime;
   double timeOffset;
   /**
    * True until the first sample fixes the time base; several readers check and clear it.
    */
   boolean firstSample;
   /**
    * Absolute time of the first accelerometer or pressure sample; it is subtracted so those times
    * start at zero.
    */
   double firstTime;
   boolean sawTimeSync;
   /**
    * Time of the first tag, GPS or string/binary sample minus the accelerometer time elapsed by
    * then; `adjustedTime` subtracts it to put those samples on the accelerometer timeline.
    */
   double timeBias;
   double startOffset;
   long spareTimeA;
   long spareTimeB;
   /**
    * Uptime in ms at the previous paced dispatch; 0 means none yet, which makes the first measured
    * gap 0.
    */
   long lastClock;
   long totalTime;
   /**
    * Per-type delivery statistics: count, running total of measured clock gaps, and their integer
    * average.
    */
   private long accelCount;
   private long accelInterval;
   private long accelTotal;
   private long pressureCount;
   private long pressureInterval;
   private long pressureTotal;
   private long gpsCount;
   private long gpsInterval;
   private long gpsTotal;
   /**
    * Data of the last tag 11 found by `readAllSamples`; it is static, so it survives across
    * instances and scans.
    */
   private static int outdoorCode;
   final ArrayList samples = new ArrayList();


   /**
    * Replaces the singleton with a fresh instance, dropping all playback state and receivers of
    * the previous one.
    */
   public static SensorFile getNewSimulator() {
      instance = new SensorFile();
      return instance;
   }

   /**
    * Returns null until `getNewSimulator` has run once.
    */
   public static SensorFile getSimulator() {
      return instance;
   }

   /**
    * Only the pressure receiver is bound here, to the `PressureSensor` singleton; the other
    * receivers come from their setters.
    */
   private SensorFile() {
      super();
      this.playbackSpeed = 1.0F;
      firstSample = true;
      spareTimeA = 0L;
      spareTimeB = 0L;
      totalTime = 0L;
      this.accelCount = 0L;
      this.accelInterval = 0L;
      this.accelTotal = 0L;
      this.pressureCount = 0L;
      this.pressureInterval = 0L;
      this.pressureTotal = 0L;
      this.gpsCount = 0L;
      this.gpsInterval = 0L;
      this.gpsTotal = 0L;
      this.pressureReceiver = com.telnonex.environment.PressureSensor.getInstance();
   }

   public void setPlaybackRepeat(boolean repeat) {
      this.playbackRepeat = repeat;
   }

   /**
    * Returns 0 when the file is missing and also when playback has started; a header that can't be
    * parsed surfaces as an undeclared `IOException` from `detectFormat`.
    */
   public int load(String fileName) throws IOException {
      return this.loadFile(fileName, false);
   }

   private int loadFile(String fileName, boolean scanOnly) {

      BufferedReader bufferedReader = null;
      DataInputStream dataInputStream = null;
      // Clears state from an earlier load before anything is opened.
      this.samples.clear();
      this.finished = false;
      this.sawTimeSync = false;
      if (fileName != null) {
         if (fileName.length() == 0) {
            bufferedReader = null;
            dataInputStream = null;
         } else {
            File file = new File(fileName);
            try {
               // A missing file ends the load quietly; a `SecurityException` from the existence
               // check is ignored and opening is attempted anyway.
               if (!file.exists()) {
                  return 0;
               }
            } catch (SecurityException ignored) {
               ;
            }

            try {
               FileInputStream fileStream = new FileInputStream(file);
               BufferedInputStream bufferedInputStream = new BufferedInputStream(fileStream);
               // The mark lets `detectFormat` rewind to the first byte after peeking at the byte
               // and the header line.
               bufferedInputStream.mark(80);
               dataInputStream = new DataInputStream(bufferedInputStream);
               // The text reader opens the file a second time, so text formats start at the first
               // line whatever the binary stream's position; their readers skip header lines that
               // start with '#'.
               bufferedReader = new BufferedReader(new FileReader(file));
               bufferedReader.mark(80);
            } catch (FileNotFoundException notFound) {
               closeQuietly(dataInputStream, bufferedReader);

               return 0;
            } catch (IOException openFailed) {
               closeQuietly(dataInputStream, bufferedReader);

               return 0;
            }
         }
      }

      int fileFormat;
      try {
         // On a detection failure, both streams are closed before the exception is passed on
         // unchanged.
         fileFormat = this.detectFormat(dataInputStream);
      } catch (Throwable formatFailed) {
         closeQuietly(dataInputStream, bufferedReader);

         throw sneakyThrow(formatFailed);
      }
      // A scan reads synchronously on the caller's thread for `isOutdoorRecording`; a real load
      // hands the open streams to a background thread.
      if (scanOnly) {
         this.readAllSamples(fileFormat, bufferedReader, dataInputStream);
      } else {
         this.loadInBackground(fileFormat, bufferedReader, dataInputStream, fileName);
         instance = this;
      }

      return 0;
   }

   /**
    * Reads at most ten samples and stops early at the first tag 11, whose data goes into
    * `outdoorCode`. An exception is printed and still uses up one of the ten tries. Both streams
    * are closed afterwards.
    */
   private void readAllSamples(int fileFormat, BufferedReader bufferedReader, DataInputStream dataInputStream) {
      TimedSample sample = null;
      byte done = 0;
      short triesRemaining = 10;

      while (done == 0 && triesRemaining > 0) {
         --triesRemaining;

         try {
            switch (fileFormat) {
               case 0:
                  sample = this.readTextAccel(bufferedReader);
                  break;
               case 1:
                  sample = this.readShortAccel(dataInputStream);
                  break;
               case 2:
                  sample = this.readDoubleAccel(dataInputStream);
                  break;
               case 3:
                  sample = this.readTextDoubleAccel(bufferedReader);
                  break;
               case 4:
                  sample = this.readTaggedAccel(dataInputStream);
                  break;
               case 5:
               case 6:
               case 7:
                  sample = this.readMultiSample(dataInputStream, fileFormat);
            }

            // Type -6 marks a tag sample, so the cast below holds.
            if (sample.getType() == -6) {
               TagSample tagSample = (TagSample) sample;
               if (tagSample.getTag() == 11) {
                  outdoorCode = tagSample.getData();
                  done = 1;
               }
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }

      try {
         bufferedReader.close();
         dataInputStream.close();
      } catch (IOException e) {
      } finally {
         try {
            bufferedReader.close();
         } catch (IOException ie) {
         }
         try {
            dataInputStream.close();
         } catch (IOException ie) {
         }
      }
   }

   /**
    * The thread gets this instance and the still-open streams; this method returns without waiting
    * for it.
    */
   private void loadInBackground(int fileFormat, BufferedReader bufferedReader, DataInputStream dataInputStream, String fileName) {
      (new SensorReadThread(this, fileFormat, bufferedReader, dataInputStream, fileName)).start();
   }

    /**
     * Setting `finished` ends the pause loop in `dispatchSample` and makes `isRunning` false. The
     * pressure and tag receivers are kept.
     */
    public void reset() {
        this.finished = true;
        this.paused = false;
        this.playbackRepeat = false;
        this.gpsReceiver = null;
        this.accelerometerReceiver = null;
        this.pulseReceiver = null;
        this.firstTime = 0.0;
        this.previousTime = 0.0;
        this.startOffset = 0.0;
    }

    public boolean hasNext() {
        return this.readIndex < this.samples.size();
    }

    /**
     * Past the end, `ArrayList.get` throws `IndexOutOfBoundsException`; call `hasNext` first.
     */
    public Object readNext() {
        return this.getSample(this.readIndex++);
    }

   Object getSample(int row) {
      return this.samples.get(row);
   }

   public void setGPSReceiver(GPSReceiverImpl gpsSimReceiver) {
      this.gpsReceiver = gpsSimReceiver;
   }

   public void setAccelerometerReceiver(AccelerometerListener accelSimReceiver) {
      this.accelerometerReceiver = accelSimReceiver;
   }

   public synchronized void setPulseReceiver(TimePulseListener pulseSimReceiver) {
      this.pulseReceiver = pulseSimReceiver;
   }

   /**
    * Adds `timeOffset`, and for types -6 to -3 also subtracts `startOffset`. Example: a first GPS
    * fix at 1000.5 s read when 0.25 s of accelerometer time had elapsed sets `startOffset` to
    * 1000.25, so with zero offset that fix maps to 0.25.
    */
   private double adjustedTime(TimedSample sample) {
      double sampleTime = sample.getTimeUtcSec() + this.timeOffset;
      switch (sample.getType()) {
         case -6:
         case -5:
         case -4:
         case -3:
            sampleTime -= this.startOffset;
            break;
         case -2:
         case -1:
         default:
            // do nothing
      }

      return sampleTime;
   }

   /**
    * Only accelerometer (-1), pressure (-8) and GPS (-3) samples are paced; all other types are
    * dispatched at once.
    */
   private boolean isTimedSample(TimedSample sample) {
      int type = sample.getType();
      return type == -1 || type == -8 || type == -3;
   }

   /**
    * Returns true when `nextSample` was consumed. Tags and strings are delivered immediately. A
    * paced sample replaces `lastSample`, whose delivery comes first, and the call then sleeps for
    * the recorded gap before returning.
    */
   boolean dispatchSample(int fileFormat, TimedSample nextSample) {
      boolean sent = false;
      long sampleInterval = 0L;
      // Non-paced samples neither wait nor replace `lastSample`.
      if (!this.isTimedSample(nextSample)) {
         switch (nextSample.getType()) {
            case -6:
               sent = true;
               TagSample tag = (TagSample) nextSample;
               switch (tag.getTag()) {
                  // Tag 6 becomes a time pulse at its adjusted time; every other tag goes to the
                  // tag receiver, and tag 5 also records that a time sync was seen.
                  case 6:
                     if (this.pulseReceiver != null) {
                        this.pulseReceiver.deliverTimePulse(this.adjustedTime(tag));
                     }
                     break;
                  default:
                     if (tag.getTag() == 5) {
                        this.sawTimeSync = true;
                     }

                     this.dispatchTag(tag);
               }
               break;
            case -5:
               sent = true;
               // Only format 7 carries string samples; the payload bytes are decoded with the
               // platform default charset.
               if (fileFormat == 7) {
                  StringSample stringSample = (StringSample) nextSample;
                  if (stringSample.getText().startsWith("fpdc.sensors")) {
                     this.registerTagNames(new String(stringSample.getPayloadBytes()));
                  }
               }
         }
      } else {
         // nextSample represents a real timed event such as accelerometer data or
         // a GPS fix, so we figure out how long to wait until dispatching it.
         if (nextSample != null) {
            int nextType = nextSample.getType();
            if (nextType == -1 || nextType == -8 || nextType == -3) {
               // The first paced sample is only stored; `sent` is true, so it becomes `lastSample`
               // without being delivered or waited on.
               if (this.lastSample == null) {
                  this.lastSample = nextSample;
                  sent = true;
               } else {
                  // Format 5 times are used directly as milliseconds; other formats are in
                  // seconds, so a 0.02 s gap becomes 20 ms.
                  if (fileFormat == 5) {
                     sampleInterval = (long) (this.adjustedTime(nextSample) - this.adjustedTime(this.lastSample));
                  } else {
                     sampleInterval = (long) (1000.0 * (this.adjustedTime(nextSample) - this.adjustedTime(this.lastSample)));
                  }

                  if (sampleInterval <= 0L) {
                     sampleInterval = 0L;
                  }
                  // Takes off the average measured gap for this type: a 20 ms recorded gap with a
                  // 5 ms average waits 15 ms, and with a 25 ms average it waits 0.
                  long avgIntervalFor = this.averageIntervalFor(nextType);
                  if (sampleInterval > avgIntervalFor) {
                     sampleInterval -= avgIntervalFor;
                  } else {
                     sampleInterval = 0L;
                  }
               }
            }
         }

         // Delivers the held previous sample, not `nextSample`; a sample with no matching receiver
         // still counts as sent.
         if (!sent && this.lastSample != null) {
            switch (this.lastSample.getType()) {
               case -8:
                  if (this.pressureReceiver != null) {
                     PressureSample ps = (PressureSample) this.lastSample;
                     double ps_alt = PressureSensor.getStandardAltitude(ps);
                     // Seconds become nanoseconds through the 1e9 factor; the altitude comes from
                     // the pressure via `PressureSensor.getStandardAltitude`.
                     this.pressureReceiver.deliverRawPressureData(1.0E9 * ps.getTimeUtcSec(), ps.getPressureMillibars(), ps_alt);
                     sent = true;
                  } else {
                     sent = true;
                  }
                  break;
               case -3:
                  if (this.gpsReceiver != null) {
                     GpsSample gps = (GpsSample) this.lastSample;
                     double timeMsecs = fileFormat == 5 ? gps.getTimeUtcSec() : 1000.0 * gps.getTimeUtcSec();
                     this.gpsReceiver.deliverGPSData(this.adjustedTime(gps), gps.getLatitude(), gps.getLongitude(), gps.getAltitude(), gps.getCourse(), gps.getSpeed(), gps.getHorizAccuracy(), gps.getVertAccuracy());
                     sent = true;
                  } else {
                     sent = true;
                  }
                  break;
               case -2:
               default:
                  break;
               case -1:
                  if (this.accelerometerReceiver != null) {
                     AccelerometerSample accelSample = (AccelerometerSample) this.lastSample;
                     // Readings are multiplied by 255 before delivery.
                     double[] accel = accelSample.getAccel();

                     for (int i = 0; i < accel.length; ++i) {
                        accel[i] *= 255.0;
                     }
                     double time;
                     double interval;
                     // Format 5 values are passed as read; otherwise the time is multiplied by 1e9
                     // and the interval by 1e6.
                     if (fileFormat == 5) {
                        time = accelSample.getTimeUtcSec();
                        interval = accelSample.getInterval();
                     } else {
                        time = 1.0E9 * accelSample.getTimeUtcSec();
                        interval = 1000000.0 * accelSample.getInterval();
                     }
                     this.accelerometerReceiver.deliverAccelerometerData(time, interval, accel);
                     sent = true;
                  } else {
                     sent = true;
                  }
            }
         }

         // Wall-clock gap since the previous paced dispatch, which feeds the per-type average
         // subtracted above.
         long nowMs = AppEnvironment.getUptimeMillis();
         long sentTime = this.lastClock == 0L ? 0L : nowMs - this.lastClock;
         this.lastClock = nowMs;
         this.updateStats(nextSample, sentTime);
         if (sent) {
            this.lastSample = nextSample;

            // The product is a float rounded half up: a 15 ms gap at speed 0.5 gives 7.5, which
            // rounds to 8 ms.
            sampleInterval = Math.round(this.playbackSpeed * sampleInterval);
            if (sampleInterval > 0L) {
               try {
                  // The wait ends early on notify or interrupt; an interrupt is swallowed and
                  // playback goes on.
                  synchronized(this) {
                     this.wait(sampleInterval);
                  }
               } catch (InterruptedException interruptedException) { }
            }

            // Rechecks every 5 s, so a pause also ends at the next timeout after `finished` is
            // set; any exception stops the waiting.
            while(this.paused && !this.finished) {
               try {
                  synchronized(this.pauseLock) {
                     this.pauseLock.wait(5000L);
                  }
               } catch (Exception exception) {
                  break;
               }
            }
         }
      }

      return sent;
   }

   /**
    * Unlike `String.split`, keeps trailing empty fields: "1,,2," gives "1", "", "2", "", and an
    * empty line gives one empty field.
    */
   private String[] splitCsv(String line) {
      ArrayList splitParts = new ArrayList(8);
      int searchFrom = -1;
      boolean pastEnd = false;

      while (!pastEnd) {
         int nextField = searchFrom + 1;
         searchFrom = line.indexOf(',', nextField);
         if (searchFrom == -1) {
            pastEnd = true;
            searchFrom = line.length();
         }

         String field = line.substring(nextField, searchFrom);
         splitParts.add(field);
      }

      String[] splitPartsArr = new String[splitParts.size()];
      splitParts.toArray(splitPartsArr);
      return splitPartsArr;
   }

   /**
    * A first byte of 240 selects the tagged binary format, with the stream left just after that
    * byte. Otherwise the stream is rewound, the header line is read and the stream is rewound
    * again. Formats 1 and 2 then skip fixed headers of 1280 and 2048 bytes, and formats 5 to 7
    * skip the header text plus one newline byte. An unmatched header becomes an `IOException`, and
    * an empty file an `EOFException`; both are thrown undeclared.
    */
   private int detectFormat(DataInputStream dataInputStream) {
      try {
         byte detectedFormat = -1;
         int firstByte = dataInputStream.read();
         if (firstByte >= 0 && firstByte == 240) {
            detectedFormat = 4;
         } else {
            dataInputStream.reset();
            String headerLine = dataInputStream.readLine();
            dataInputStream.reset();
            if (headerLine == null) {
               throw new EOFException();
            }

            if (headerLine.startsWith("# dataOffset=")) {
               dataInputStream.skipBytes(1280);
               detectedFormat = 1;
            } else if (headerLine.startsWith("# format=fp_double_v1")) {
               dataInputStream.skipBytes(2048);
               detectedFormat = 2;
            } else if (headerLine.startsWith("# user-id")) {
               detectedFormat = 3;
            } else if (headerLine.startsWith("# user-id")) {
               detectedFormat = 0;
               this.alternateScale = true;
            } else if (headerLine.startsWith("# FP_MULTI_DATA_VER = \"0x1\"")) {
               detectedFormat = 5;
               dataInputStream.skipBytes("# FP_MULTI_DATA_VER = \"0x1\"".length() + 1);
            } else if (headerLine.startsWith("# FP_MULTI_DATA_VER = \"0x3\"")) {
               detectedFormat = 6;
               dataInputStream.skipBytes("# FP_MULTI_DATA_VER = \"0x3\"".length() + 1);
            } else if (headerLine.startsWith("# FP_MULTI_DATA_VER = \"0x4\"")) {
               detectedFormat = 7;
               dataInputStream.skipBytes("# FP_MULTI_DATA_VER = \"0x4\"".length() + 1);
            } else {
               detectedFormat = -1;
            }
         }

         if (detectedFormat < 0) {
            throw new IOException("Failed to parse format from header");
         }
         return detectedFormat;
      } catch (Throwable thrown) {
         // passes any failure on unchanged, without declaring it
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Skips blank lines and lines starting with '#' (35). A line must be longer than 3 characters
    * and hold x, y, z and the interval in microseconds. Intervals over 1,000,000 become 0. Each
    * axis is clamped to -2048..2047, with exactly ±2048 left as read, so x=3000 gives 2047/256 ≈
    * 7.996. Returns null at end of file.
    */
   AccelerometerSample readTextAccel(BufferedReader bufferedReader) throws IOException {
      int timeUsec = 0;
      AccelerometerSample newSample = null;
      String line = null;

      do {
         line = bufferedReader.readLine();
      } while (line != null && (line.length() == 0 || line.charAt(0) == 35));

      if (line != null && line.length() > 3) {
         String[] parts = this.splitCsv(line);
         int x = Integer.parseInt(parts[0]);
         int y = Integer.parseInt(parts[1]);
         int z = Integer.parseInt(parts[2]);
         timeUsec = Integer.parseInt(parts[3]);
         if (timeUsec > 1000000) {
            timeUsec = 0;
         }

         if (Math.abs(x) > 2048) {
            x = x > 0 ? 2047 : -2048;
         }

         if (Math.abs(y) > 2048) {
            y = y > 0 ? 2047 : -2048;
         }

         if (Math.abs(z) > 2048) {
            z = z > 0 ? 2047 : -2048;
         }

         double scale = this.alternateScale ? 273.0 : 256.0;
         newSample = new AccelerometerSample(0.0, (double) x / scale, (double) y / scale, (double) z / scale,
                 (double) timeUsec / 1000000.0);
      }

      return newSample;
   }

   /**
    * Fields are the time in seconds, then x, y and z. The interval is the difference from the
    * previous line, so the first line gets 0; a read error is treated as end of file and gives
    * null.
    */
   AccelerometerSample readTextDoubleAccel(BufferedReader bufferedReader) {
      AccelerometerSample newSample = null;
      String line = null;
      if (this.firstSample) {
         this.previousTime = 0.0;
      }

      try {
         do {
            line = bufferedReader.readLine();
         } while (line != null && (line.length() == 0 || line.charAt(0) == 35));
      } catch (IOException readFailed) {
         line = null;
      }

      if (line != null && line.length() > 3) {
         String[] parts = this.splitCsv(line);
         double accelTimeSec = Double.parseDouble(parts[0]);
         double accelX = Double.parseDouble(parts[1]);
         double accelY = Double.parseDouble(parts[2]);
         double accelZ = Double.parseDouble(parts[3]);
         if (this.firstSample) {
            this.previousTime = accelTimeSec;
            this.firstSample = false;
         }

         newSample = new AccelerometerSample(accelTimeSec, accelX, accelY, accelZ,
                 accelTimeSec - this.previousTime);
         this.previousTime = accelTimeSec;
      }

      return newSample;
   }

   /**
    * Record of 11 bytes: an int of microseconds, three shorts and one ignored byte, clamped and
    * scaled like the text format. Any `IOException`, end of file included, gives null.
    */
   AccelerometerSample readShortAccel(DataInput dataInput) {
      AccelerometerSample newSample = null;

      try {
         int timeMicros = dataInput.readInt();
         short x = dataInput.readShort();
         short y = dataInput.readShort();
         short z = dataInput.readShort();
         dataInput.readByte();
         if (timeMicros > 1000000) {
            timeMicros = 0;
         }

         if (Math.abs(x) > 2048) {
            x = x > 0 ? (short) 2047 : (short) -2048;
         }

         if (Math.abs(y) > 2048) {
            y = y > 0 ? (short) 2047 : (short) -2048;
         }

         if (Math.abs(z) > 2048) {
            z = z > 0 ? (short) 2047 : (short) -2048;
         }

         newSample = new AccelerometerSample(0.0, (double) x / 256.0, (double) y / 256.0, (double) z / 256.0,
                 (double) timeMicros / 1000000.0);
      } catch (IOException ignored) { }

      return newSample;
   }

   /**
    * Record of 29 bytes: an int of microseconds, three doubles and one ignored byte; the Y axis is
    * negated.
    */
   AccelerometerSample readDoubleAccel(DataInput dataInput) {
      AccelerometerSample newSample = null;

      try {
         int timeMicros = dataInput.readInt();
         double x = dataInput.readDouble();
         double y = dataInput.readDouble();
         double z = dataInput.readDouble();
         dataInput.readByte();

         newSample = new AccelerometerSample(0.0, x, -y, z, (double) timeMicros / 1000000.0);
      } catch (IOException ignored) { }

      return newSample;
   }

   /**
    * Marker bytes drive the loop: 0xFF ends it with null, 0xF3 skips a length-prefixed block, 0xF2
    * counts a one-second wrap, and 0xF1 skips 4 bytes. Any other marker is followed by a 16-bit
    * word whose top nibble selects the record: 0xA for accelerometer, 0xB to skip 6 bytes, 0xC to
    * skip 4.
    */
   final AccelerometerSample readTaggedAccel(DataInput dataInput) {
      double intervalSeconds = 0.0;
      if (this.firstSample) {
         this.wrapCount = 0;
      }

      try {

         while (true) {
            byte marker = dataInput.readByte();
            if (marker == -1) {
               break;
            }

            switch (marker) {
               case -13: //243
                  int skipLength = dataInput.readUnsignedByte();
                  dataInput.skipBytes(skipLength);
                  break;
               case -14: // 242
                  ++wrapCount;
                  break;
               case -15: // 241
                  dataInput.skipBytes(4);
                  break;
               default:
                  short timeInfo = dataInput.readShort();
                  // The mask drops the short's sign extension: 0xA123 gives 0xA000 >> 8 = 160.
                  int recordKind = (timeInfo & 0xf000) >> 8;
                  switch (recordKind) {
                     case 160:
                        short accelX = dataInput.readShort();
                        short accelY = dataInput.readShort();
                        short accelZ = dataInput.readShort();
                        short timeLowBits = (short) (timeInfo & 0xfff); 
                        // Low 12 bits are milliseconds, plus 1000 per wrap: 0x123 (291) after two
                        // wraps gives 2291 ms.
                        int recordTimeMs = timeLowBits + wrapCount * 1000;
                        if (this.firstSample) {
                           this.baseTime = recordTimeMs;
                           this.firstSample = false;
                        }
                        // The first record's interval is 0 because `baseTime` was just set to its
                        // own time; the sample's timestamp is the previous record's time in
                        // seconds.
                        intervalSeconds = (double) (recordTimeMs - baseTime) / 1000.0D;
                        double spmCompensation = 0.0D;

                        if (this.driftCorrected) {
                           spmCompensation = -1.84E-4D;
                        }

                        intervalSeconds += spmCompensation;

                        // the Y axis is inverted
                        AccelerometerSample accelSample = new AccelerometerSample((double) baseTime / 1000.0D, (double) accelX / 256.0D, -((double) accelY / 256.0D), (double) accelZ / 256.0D, intervalSeconds);
                        this.baseTime = recordTimeMs;
                        return accelSample;
                     case 176:
                        dataInput.skipBytes(6);
                        break;
                     case 192:
                        dataInput.skipBytes(4);
                        break;

                     default:
                        break;
                  }
            }
         }
      } catch (IOException ignored) { }

      return null;
   }

   /**
    * Decodes packets in the multi-sample formats: V1 headers for format 5 and V3 headers for
    * formats 6 and 7. Packets of types 5, 6 and unknown types are skipped by their row count and
    * reading continues. The first other packet's sample is returned, or null when its body fails
    * to read. If the stream ends right after skipped packets, the sentinel itself is returned.
    */
   TimedSample readMultiSample(DataInput dataInput, int fileFormat) {
      TimedSample nextSample = null;
      if (fileFormat == 5 || fileFormat == 6 || fileFormat == 7) {
         PacketReader.Version version = fileFormat == 5 ? PacketReader.Version.V1 : PacketReader.Version.V3;
         PacketReader packetReader = new PacketReader(version);
         TimedSample nextTimedSample = null;

         while (packetReader.readFrom(dataInput)) {
            switch (packetReader.getShortValue()) {
               case 1:
                  if (fileFormat == 7) {
                     nextTimedSample = new StringSample();
                     if (!((StringSample) nextTimedSample).readFrom(dataInput)) {
                        nextTimedSample = null;
                     }
                  } else {
                     nextTimedSample = new BinarySample();
                     if (!((BinarySample) nextTimedSample).readFrom(dataInput)) {
                        nextTimedSample = null;
                     }
                  }
                  if (nextTimedSample != null) {
                     this.initStartOffset(nextTimedSample.getTimeUtcSec());
                  }
                  break;
               case 2:
                  TagSample nextTagSample = new TagSample();
                  nextTimedSample = nextTagSample;
                  if (nextTagSample.readFrom(dataInput)) {
                     this.initStartOffset(nextTagSample.getTimeUtcSec());
                  } else {
                     nextTimedSample = null;
                  }
                  break;
               case 3:
                  AccelerometerSample nextAccelerometerSample = new AccelerometerSample();
                  nextTimedSample = nextAccelerometerSample;
                  if (nextAccelerometerSample.readFrom(dataInput)) {
                     // Accelerometer time comes from the packet header: with packets at 100.00 and
                     // 100.02 s, the intervals are 0 and 0.02 and the relative times are 0 and
                     // 0.02.
                     double absoluteTime = packetReader.getTimeValue();
                     this.initTimeBase(absoluteTime);
                     nextAccelerometerSample.setInterval(absoluteTime - previousTime);
                     nextAccelerometerSample.setTimeUtcSec(absoluteTime - firstTime);
                     previousTime = absoluteTime;
                  } else {
                     nextTimedSample = null;
                  }
                  break;
               case 4:
                  GpsSample nextGpsSample = new GpsSample();
                  nextTimedSample = nextGpsSample;
                  if (nextGpsSample.readFrom(dataInput)) {
                     this.initStartOffset(nextGpsSample.getTimeUtcSec());
                  } else {
                     nextTimedSample = null;
                  }
                  break;
               case 5:
               case 6:
               default:
                  nextTimedSample = sentinelSample;

                  try {
                     dataInput.skipBytes(packetReader.getRowCount());
                  } catch (IOException ignored) {
                  } catch (Exception ignored) {
                  }
                  break;
               case 7:
                  PressureSample nextPressureSample = new PressureSample();
                  nextTimedSample = nextPressureSample;
                  if (nextPressureSample.readFrom(dataInput)) {
                     // Pressure is made relative to `firstTime` but leaves `previousTime` alone,
                     // so accelerometer intervals are unaffected.
                     double pressureTime = nextPressureSample.getTimeUtcSec();
                     this.initTimeBase(pressureTime);
                     nextPressureSample.setTimeUtcSec(pressureTime - this.firstTime);
                  } else {
                     nextTimedSample = null;
                  }
            }

            if (nextTimedSample != sentinelSample) {
               break;
            }
         }
         return nextTimedSample;
      }
      return nextSample;
   }

   /**
    * Takes effect only while `startOffset` is still 0.0, so the first tag, GPS or string/binary
    * sample fixes it and later ones change nothing.
    */
   private void initStartOffset(double timeUtcSec) {
      if (this.startOffset == 0.0) {
         this.startOffset = timeUtcSec - (this.previousTime - this.firstTime);
      }
   }

   private void initTimeBase(double timeUtcSec) {
      if (this.firstSample) {
         this.previousTime = timeUtcSec;
         this.firstTime = timeUtcSec;
         this.firstSample = false;
      }
   }

   /**
    * For each type this counts deliveries and adds the measured clock gap. The interval used by
    * averageIntervalFor is the type's total divided by its count.
    */
   private void updateStats(TimedSample sample, long sentTime) {
      switch (sample.getType()) {
         case -8:
            ++this.pressureCount;
            this.pressureTotal += sentTime;
            // Integer division truncates: a total of 25 ms over 2 deliveries averages 12.
            this.pressureInterval = this.pressureTotal / this.pressureCount;
            break;
         case -3:
            ++this.gpsCount;
            this.gpsTotal += sentTime;
            this.gpsInterval = this.gpsTotal / this.gpsCount;
            break;
         case -2:
         default:
            break;
         case -1:
            ++this.accelCount;
            this.accelTotal += sentTime;
            this.accelInterval = this.accelTotal / this.accelCount;
      }

   }

   /**
    * Types other than pressure, GPS and accelerometer get 0, so no gap is subtracted for them.
    */
   private long averageIntervalFor(int type) {
      long interval;
      switch (type) {
         case -8:
            interval = this.pressureInterval;
            break;
         case -3:
            interval = this.gpsInterval;
            break;
         case -2:
         default:
            interval = 0L;
            break;
         case -1:
            interval = this.accelInterval;
      }

      return interval;
   }

   /**
    * Tags are dropped when no receiver is registered.
    */
   private void dispatchTag(TagSample tag) {
      if (this.tagReceiver != null) {
         this.tagReceiver.onTag(tag);
      }

   }

   /**
    * Each comma-separated name is passed on as written, empty entries included.
    */
   private void registerTagNames(String names) {
      if (names != null) {
         String[] tags = names.split(",");

         for (int i = 0; i < tags.length; ++i) {
            SensorRegistry.activateByName(tags[i]);
         }
      }

   }

   public void registerTagReceiver(TagReceiver tagReceiver) {
      this.tagReceiver = tagReceiver;
   }

   public void unregisterTagReceiver() {
      this.tagReceiver = null;
   }

   public boolean isRunning() {
      return !this.finished;
   }

   public void setPlaybackSpeed(float multiplier) {
      this.playbackSpeed = multiplier;
   }

   /**
    * Pausing takes hold after the next paced dispatch; resuming notifies the waiting dispatch at
    * once instead of at its next 5 s check.
    */
   public void setPaused(boolean paused) {
      this.paused = paused;
      if (!paused) {
         synchronized (this.pauseLock) {
            this.pauseLock.notify();
         }
      }

   }

   /**
    * Scans the file synchronously through `loadFile`, which also clears `samples` and `finished`
    * on this instance. Returns false only when `outdoorCode` is not 1. Because that field is
    * static and not reset here, a file without tag 11 reports what the previous scan left,
    * initially 1.
    */
   public boolean isOutdoorRecording(String dataFile) {
      boolean outdoor = true;

      try {
         this.loadFile(dataFile, true);
      } catch (Exception e) {
         // an IOException from detectFormat arrives undeclared; anything else goes on
         if (!(e instanceof IOException)) {
            throw e;
         }
      }

      if (outdoorCode != 1) {
         outdoor = false;
      }

      return outdoor;
   }

   /**
    * Null streams are skipped; a close failure is swallowed.
    */
   private static void closeQuietly(DataInputStream dataInputStream, BufferedReader bufferedReader) {
      try {
         if (dataInputStream != null) {
            dataInputStream.close();
         }

         if (bufferedReader != null) {
            bufferedReader.close();
         }
      } catch (IOException ignored) {
         ;
      }
   }

   /**
    * The cast to the type variable is erased, so checked exceptions pass without a `throws`
    * clause; callers write `throw sneakyThrow(t)` so the compiler sees the path end.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Defaults to the value `isOutdoorRecording` treats as outdoor.
      outdoorCode = 1;
   }
}
