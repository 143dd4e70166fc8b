/*
 * Replays a recorded sensor file on its own thread, sharing all playback state with the owning
 * SensorFile. It first resets the file's read index and timing counters. It then reads one sample
 * per loop in the format picked by fileVariant and hands it to the file's dispatchSample, keeping
 * any sample that dispatch declines in the file's samples list. A null or sentinel sample, or the
 * file's finished flag set elsewhere, ends the loop. Afterwards the streams are closed, timing
 * state is cleared, and the recording is either loaded again by name or the receivers and
 * first-sample state are reset.
 */
package com.telnonex.datasimulation;

import com.telnonex.support.AppEnvironment;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;

import unnamed.TagSample;
import unnamed.TimedSample;

/** Simulation thread replaying the selected recording file. */
class SensorReadThread extends Thread {
    final SensorFile file;
    final int fileVariant;
    final BufferedReader reader;
    final DataInputStream input;
    final String recordingName;

    SensorReadThread(SensorFile file, int fileVariant, BufferedReader reader,
            DataInputStream input, String recordingName) {
        this.file = file;
        this.fileVariant = fileVariant;
        this.reader = reader;
        this.input = input;
        this.recordingName = recordingName;
    }

    @Override
    public void run() {
        this.file.readIndex = 0;
        this.file.spareTimeB = 0L;
        this.file.totalTime = 0L;
        this.file.spareTimeA = 0L;
        // Wall-clock time in seconds, so 1,500 ms becomes 1.5; this is the playback start
        // reference.
        this.file.timeOffset = ((double) System.currentTimeMillis()) * 0.001D;
        boolean reading = true;

        while (reading && !this.file.finished) {
            // Uptime is stamped before each read, so it marks when this sample's read began.
            this.file.lastClock = AppEnvironment.getUptimeMillis();
            TimedSample sample = null;

            try {
                // Variants 0 and 3 read text lines through reader, while the others read binary
                // data through input. Variants 5 to 7 share one reader that is given the variant
                // number. Any other variant leaves sample null, which ends playback on the first
                // pass.
                switch (this.fileVariant) {
                    case 0:
                        sample = this.file.readTextAccel(this.reader);
                        break;
                    case 1:
                        sample = this.file.readShortAccel(this.input);
                        break;
                    case 2:
                        sample = this.file.readDoubleAccel(this.input);
                        break;
                    case 3:
                        sample = this.file.readTextDoubleAccel(this.reader);
                        break;
                    case 4:
                        sample = this.file.readTaggedAccel(this.input);
                        break;
                    case 5:
                    case 6:
                    case 7:
                        sample = this.file.readMultiSample(this.input, this.fileVariant);
                        break;
                }
            } catch (Exception e) {
                // A failed read leaves sample null, so it ends playback exactly like running out
                // of data.
                e.printStackTrace();
            }

            if (sample != null && sample != SensorFile.sentinelSample) {
                // A false return means dispatch did not take the sample, so it is queued in
                // samples instead of being dropped.
                if (!this.file.dispatchSample(this.fileVariant, sample)) {
                    this.file.samples.add(sample);
                }
            } else {
                this.file.finished = true;
                // If no time sync was seen during the whole file, a TagSample(5, 0) is dispatched
                // through the same variant path before stopping.
                if (!this.file.sawTimeSync) {
                    TagSample tag = new TagSample(5, 0);
                    this.file.dispatchSample(this.fileVariant, tag);
                }
                reading = false;
            }
        }

        // Both streams are closed here and again in finally, each in its own try, so a failure
        // closing reader cannot stop input from being closed.
        try {
            this.reader.close();
            this.input.close();
        } catch (IOException e) {
        } finally {
            try {
                this.reader.close();
            } catch (IOException ignored) {
            }
            try {
                this.input.close();
            } catch (IOException ignored) {
            }
        }

        this.file.timeBias = 0.0D;
        this.file.timeOffset = 0.0D;
        this.file.lastSample = null;

        // With repeat on, the same recording name is loaded again. Timing state was cleared just
        // above, so the next pass starts fresh.
        if (this.file.playbackRepeat) {
            try {
                this.file.load(this.recordingName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.file.accelerometerReceiver = null;
            this.file.gpsReceiver = null;
            this.file.pulseReceiver = null;
            this.file.firstSample = true;
            this.file.startOffset = 0.0D;
            this.file.previousTime = 0.0D;
            this.file.firstTime = 0.0D;
        }
    }
}
