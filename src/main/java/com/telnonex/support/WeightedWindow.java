/*
 * Keeps the last few time-stamped values in a fixed ring and averages them by weight. Only the
 * newest run of entries whose age, measured from the newest entry, stays within maxAge is counted.
 * addWeighted overwrites the slot at head and then advances head; weightedAverage reads backward
 * from the newest entry through getEntry.
 */
package com.telnonex.support;

public class WeightedWindow {

	private class Entry {
		double value;
		double time;
		double interval;
		double weight;
	}

	private Entry[] entries;
	private int head;
	private int count;
	private double maxAge;

	public WeightedWindow(int length, double maxAgeInSeconds) {
		initialize(length, maxAgeInSeconds);
	}

	void initialize(int length, double maxAgeInSeconds) {
		if (length <= 0) length = 1;
		if (entries != null) {
			entries = null;
		}
		entries = new Entry[length];
		for (int i = 0; i < length; i++) {
			entries[i] = new Entry();
		}
		maxAge = maxAgeInSeconds;
		clear();
	}

	public void clear() {
		head = 0;
		int len = entries.length;
		for (int i = 0; i < len; i++) {
			Entry e = entries[i];
			e.value = 0;
			e.time = 0;
			e.interval = 0;
			e.weight = 1.0;
		}
		count = 0;
	}

	/**
	 * Gets an entry by index. 0 is the most recent entry, -1 is one less recent. Range is 0 to -(count - 1), inclusive.
	 */
	public Entry getEntry(int index) {
		int len = entries.length;
		// Index 0 maps to the slot just before head. One wrap is applied and then the result is
		// clamped: with length 4 and head 1, an index of -2 gives slot 2.
		int idx = head - 1 + index;
		if (idx >= len) idx -= len;
		if (idx < 0) idx += len;
		if (idx < 0) {
			idx = 0;
		}
		if (idx >= len) {
			idx = len - 1;
		}
		return entries[idx];
	}

	public void add(double value, double timeInSeconds) {
		addWeighted(value, timeInSeconds, 1.0);
	}

	public void addWeighted(double value, double timeInSeconds, double weight) {
		Entry e = entries[head];
		e.value = value;
		e.time = timeInSeconds;
		e.weight = weight;
		int len = entries.length;
		int idx = head - 1;
		if (idx >= len) idx -= len;
		if (idx < 0) idx += len;
		Entry prev = entries[idx];
		// The interval is measured from the slot before head. Right after clear that slot holds
		// time 0, so the first interval equals the time itself. With length 1 that slot is the
		// entry just written, so the interval is 0.
		e.interval = timeInSeconds - prev.time;
		head++;
		if (head >= len) head -= len;
		count++;
		if (count > len) count = len;
	}

	public double weightedAverage() {
		double wsum = 0;
		double sum = 0;
		int included = 0;
		double now = getEntry(0).time;
		for (int i = 0; i < count; i++) {
			Entry entry = getEntry(-i);
			double value = entry.value;
			double weight = entry.weight;
			double age = now - entry.time;
			// Stops at the first entry that is too old, and nothing past it is read. For example,
			// times 10, 8 and 3 with values 5, 7 and 9, weights of 1 and maxAge 4 give (5+7)/2 =
			// 6.
			if (age > maxAge) {
				break;
			}
			sum += value * weight;
			wsum += weight;
			included++;
		}
		if (included == 0 || wsum <= 0) return 0;
		return sum / wsum;
	}
}
