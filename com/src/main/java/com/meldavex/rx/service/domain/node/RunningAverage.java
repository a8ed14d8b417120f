/*
 * Keeps a running mean of every value since the last reset, with all access synchronized; updating
 * with 2 and then 4 returns 3.
 */
package com.meldavex.rx.service.domain.node;

public class RunningAverage implements Averager {

	private long count = 0;
	private float sum = 0;

	@Override
	public synchronized float update(float aNewValue) {
		sum += aNewValue;
		count++;
		return sum / count;
	}

	@Override
	public synchronized float getAverage() {
		return sum / count;
	}

	@Override
	public synchronized void reset() {
		count = 0;
		sum = 0;
	}
}
