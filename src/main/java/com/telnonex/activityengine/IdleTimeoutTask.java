/*
 * Fires once, two minutes after ActivityEngineCore.scheduleIdle queues it. It raises the sample
 * interval to 100000, drops the owner's task reference and marks the engine idle. waitingForIdle
 * stays set, so a later resumeActive restores 25000.
 */
package com.telnonex.activityengine;

import java.util.TimerTask;

class IdleTimeoutTask extends TimerTask
{

   final ActivityEngineCore owner;
   
   IdleTimeoutTask(ActivityEngineCore owner)
   {
      this.owner = owner;
   }

   public void run()
   {
      if (ActivityEngineCore.coreWrapper != null)
      {
         ActivityEngineCore.coreWrapper.setSampleInterval(100000);
      }
      owner.idleTask = null;
      owner.waitingForIdle = true;
      ActivityEngineCore.engineState = ActivityEngineCore.EngineState.ENGINE_STATE_IDLE;
   }
}
