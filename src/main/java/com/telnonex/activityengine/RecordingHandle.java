/*
 * Package-level interface extending ActivityRecording, with no members of its own.
 */
package com.telnonex.activityengine;

import com.telnonex.mxae.ActivityRecording;

interface RecordingHandle extends ActivityRecording {
}
