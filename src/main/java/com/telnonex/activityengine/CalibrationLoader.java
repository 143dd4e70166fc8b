/*
 * Reads one calibration file from disk on a background thread into a shared
 * Calibrator2.CachedCalibration snapshot, which the calibrator later uses to undo a calibration.
 * The calibrator supplies the file path. When the path is null or no file exists, the snapshot is
 * left exactly as it was.
 */
package com.telnonex.activityengine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.RecordingType2;

class CalibrationLoader extends Thread
{
  final Calibrator2 calibrator;
  final RecordingType2 type;
  final Calibrator2.CachedCalibration snapshot;

  CalibrationLoader(Calibrator2 calibrator1, RecordingType2 type1, Calibrator2.CachedCalibration calibrationDataSnapshot1)
  {
    this.calibrator = calibrator1;
    this.type = type1;
    this.snapshot = calibrationDataSnapshot1;
  }

  @Override
  public void run()
  {
    DataInputStream inputStream = null;
    try
    {
      String path = calibrator.getCalibrationFilePath(type);
      if (path != null)
      {
        File inputFile = new File(path);
        if (inputFile.exists())
        {
          try
          {
            inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile), 1024));

            int length = (int)inputFile.length();
            snapshot.data = new byte[length];
            // Only the first 877 bytes are read into the array. A file shorter than that makes
            // readFully throw, and the catch then marks the snapshot invalid.
            inputStream.readFully(snapshot.data, 0, 877);
            // a stored recording id follows the calibration rows when present
            if (length > 877)
              snapshot.timestamp = inputStream.readLong();
            // valid is set last, so it becomes true only if both reads completed without an
            // exception.
            snapshot.valid = true;
          }
          catch (Exception x)
          {
            snapshot.data = null;
            snapshot.timestamp = 0;
            snapshot.valid = false;
          }
        }
      }
    }
    finally
    {
      if (inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch (IOException x)
        {

        }
      }
    }
  }
}
