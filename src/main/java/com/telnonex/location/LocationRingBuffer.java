package com.telnonex.location;

import com.telnonex.support.Logger;

import unnamed.LocationSample;

/**
 * Fixed-size ring buffer of location samples. Samples are copied on the way in and on the way out.
 * Writing past a full buffer logs an error and overwrites the oldest entries.
 */
class LocationRingBuffer
{
   /**
    * Fixed ring of samples; head and tail wrap at buffer.length, and each slot holds its own copy
    * so callers never share an object with the buffer.
    */
   private static final Logger logger = Logger.getLogger(LocationRingBuffer.class);
   private final LocationSample[] buffer;

   private int head;  // where samples are written
   private int tail;  // where samples are read

   private int count; // # of samples ever added, capped at 32768
   private int size;  // # of samples added minus # removed
   private boolean pending;  // set once a sample has been added
   
   LocationRingBuffer(int numSamples)
   {
      this.buffer = new LocationSample[numSamples];
      
      for (int i=0; i<numSamples; i++) {
         buffer[i] = new LocationSample();
      }

      clear();
   }

   synchronized void clear()
   {
      for (int i=0, size=buffer.length; i<size; i++) {
         buffer[i].reset();
      }

      head = 0;
      tail = 0;

      count = 0;
      size = 0;
   }

   synchronized void add(LocationSample source)
   {
      // Caps count at 32768 so repeated adds never overflow the int.
      if (count < 32768) {   // stop counting before overflow
         count++;
      }
      size++;
      
      // Stores a copy, so later changes to source do not reach the buffer.
      buffer[head++] = new LocationSample(source);
      
      if (head >= buffer.length) {
         head = 0;
      }
      if (head == tail) {
         logger.error("OH NO! BUFFER OVERFLOW! THE HEAD CAUGHT THE TAIL!");
         tail++;
         if (tail >= buffer.length) {
            tail = 0;
         }
      }

      pending = true;
   }
   
   /**
    * One sample in and the oldest out, so size is unchanged.
    */
   synchronized void addAndDiscard(LocationSample source)
   {
      add(source);
      removeOldest();
   }
   
   synchronized LocationSample getLatest()
   {
      return getRecent(0);
   }
   
   synchronized LocationSample getRecent(int numSaved)
   {
      // Offset 0 is the newest sample at head-1; with 8 slots and head 3, numSaved 2 gives slot 0.
      int pos = head-1-numSaved;
      int size = buffer.length;

      // Brings any offset, however large, into the range 0 to buffer.length-1.
      while (pos < 0) {
         pos += size;
      }
      while (pos >= size) {
         pos -= size;
      }

      return new LocationSample(buffer[pos]);
   }
   
   private LocationSample getFromTail(int numSaved)
   {
      int pos = tail+numSaved;
      if (pos < 0) {
         pos += buffer.length;
      }
      
      return buffer[pos];
   }

   synchronized boolean hasEntries()
   {
      return head != tail;
   }
   
   synchronized boolean isModified()
   {
      return pending;
   }

   /**
    * Returns a copy, so a later add into this slot cannot change the returned sample.
    */
   synchronized LocationSample removeOldest()
   {
      size--;
      LocationSample loc = new LocationSample(getFromTail(0));

      tail++;
      if (tail >= buffer.length) {
         tail = 0;
      }

      return loc;
   }
}
