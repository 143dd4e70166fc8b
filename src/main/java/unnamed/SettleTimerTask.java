/*
 * When fired, ends the detector's settling by calling cancelSettleTimer on it.
 */
package unnamed;

import java.util.TimerTask;

class SettleTimerTask extends TimerTask {
  final TiltNRollDetector detector;

  SettleTimerTask(TiltNRollDetector detector) {
    this.detector = detector;
  }

  public void run() {
    this.detector.cancelSettleTimer();
  }
}
