/*
 * Static pool preloaded with 32 AccelSample objects: acquire reuses one or allocates a new one
 * when the pool is empty, and release returns one to the pool.
 */
package unnamed;

import com.telnonex.support.Queue;

class SamplePool {
	private static final Queue	pool;

	static {
		pool = new Queue(false, 32);
		for (int i = 0; i < 32; ++i)
			pool.add(new AccelSample());
	}

	static synchronized AccelSample acquire() {
		return pool.hasMoreItems() ? (AccelSample) pool.getNext() : new AccelSample();
	}

	static synchronized void release(AccelSample item) {
		pool.add(item);
	}
}
