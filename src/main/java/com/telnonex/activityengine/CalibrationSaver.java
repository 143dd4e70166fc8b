/*
 * Writes a calibration table followed by an 8-byte long to the per-type calibration file on a
 * background thread. It then mirrors the outcome into the calibrator's matching in-memory
 * snapshot. This byte layout is what CalibrationLoader reads back.
 */
package com.telnonex.activityengine;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.RecordingType2;

class CalibrationSaver extends Thread
{
  final RecordingType2 type;
  final byte[] data;
  final long timestamp;
  final Calibrator2 calibrator;

  CalibrationSaver(Calibrator2 calibrator, RecordingType2 type, byte[] bytes, long timestamp)
  {
    this.calibrator = calibrator;
    this.type = type;
    data = bytes;
    this.timestamp = timestamp;
  }

  @Override
  public void run()
  {
    DataOutputStream calibrationSaveStream = null;

    final String path = calibrator.getCalibrationFilePath(type);
    if (path != null)
    {
      File outputFile = new File(path);

      // The snapshot is chosen before writing, so the success path and the failure path both
      // update the same object.
      Calibrator2.CachedCalibration cache = type == RecordingType2.RUNWALK ? calibrator.runwalkSnapshot
          : type == RecordingType2.TREADMILL ? calibrator.treadmillSnapshot : null;

      try
      {
        calibrationSaveStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile), 1024));
        calibrationSaveStream.write(data, 0, data.length);
        calibrationSaveStream.writeLong(timestamp);
        calibrationSaveStream.flush();
        calibrationSaveStream.close();
        // The snapshot is marked valid only after write, flush and close have all succeeded. Any
        // exception goes to the catch, which empties it so undo cannot offer data whose file write
        // failed.
        cache.data = data;
        cache.timestamp = timestamp;
        cache.valid = true;
      } catch (Exception x)
      {
        cache.data = null;
        cache.timestamp = 0;
        cache.valid = false;
      } finally
      {
        if (calibrationSaveStream != null)
        {
          try
          {
            calibrationSaveStream.close();
          } catch (IOException e)
          {
          }
        }
      }
    }

  }
}
