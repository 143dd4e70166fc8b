/*
 * Callbacks the detector reports to. Each tilt level change is followed by stop or angle, and each
 * roll change by stop and stable, or by start and event.
 */
package unnamed;

public interface TiltEventListener {
  void onTiltStop();
  void onTiltAngle(int value);
  void onRotationAxis(int previousLevel, int currentLevel);
  void onTiltSample(int axis, int previousLevel, int currentLevel);
  void onTiltStart();
  void onRollStopped(int axis); // NOTE: passes "axis" value for secondaryAxis
  void onRollEvent(int axis, int value);
  void onStable();
  void onRollStart();
  void onUnstable();
  void onTiltLeft();
  void onTiltRight();
}
