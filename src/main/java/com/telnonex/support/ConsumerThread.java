package com.telnonex.support;

/**
 * A class that facilitates the asynchronous processing of data. The class uses a simple wait loop
 * to periodically perform processing of objects that have been deposited in the queue.
 */
public abstract class ConsumerThread extends Thread
{
	/**
	 * Handed to deposit only to wake the consumer. It is never stored, so process never receives
	 * it.
	 */
	private final static Object	sentinel  = new Object();
	private final Queue			queue;
	private boolean				stopped;
	private final Object[]		batch;
	private final int			waitTimeout;

	/**
	 * Token that is signaled once the consumer thread reaches it in the queue.
	 */
	public class CompletionToken {
		private boolean	signaled;

		/**
		 * Private constructor - tokens are only created through {@link ConsumerThread#flushAndNotify()}.
		 */
		private CompletionToken() {
		}

		/**
		 * Notify all threads waiting on this token that the operation 
		 * is complete.
		 */
		private synchronized void signal() {
			// The flag is set under the token's own monitor before notifyAll. A waiter that checks
			// it while holding that monitor therefore cannot miss the signal.
			signaled = true;
			notifyAll();
		}
	}

	/**
	 * Create the consumer thread with a queue of the specified type. 
	 *
	 * @param throwOnFull	If {@code true} the queue throws when full instead of
	 *						growing its array.
	 * @param queueSize		Initial size of the queue.
	 * @param buffer		An {@link Object} array providing batch
	 *						processing.
	 */
	public ConsumerThread(boolean throwOnFull, int queueSize, Object[] buffer) {
		this(throwOnFull, queueSize, buffer, 0);
	}
	
	/**
	 * Create the consumer thread with a queue of the specified type.
	 * 
	 * @param throwOnFull	If {@code true} the queue throws when full instead of
	 *						growing its array.
	 * @param queueSize		Initial size of the queue.
	 * @param buffer		An {@link Object} array providing batch
	 *						processing.
	 * @param timeout		The timeout (in milliseconds) to wait for
	 *						object before moving on.
	 */
	public ConsumerThread(boolean throwOnFull, int queueSize, Object[] buffer, int timeout) {
		queue		= new Queue(throwOnFull, queueSize);
		batch		= buffer;
		// A negative timeout becomes 0. wait(0) blocks until notified, so with 0 every deposit
		// must notify or the item would wait indefinitely.
		waitTimeout	= timeout < 0 ? 0 : timeout;
		// The consumer starts here, so process can run before a subclass constructor has finished.
		this.start();
	}

	/**
	 * Deposit the specified object into the queue. Will be processed
	 * by the queue's consumer thread when it wakes up.
	 * 
	 * @param obj		The object to be deposited.
	 */
	public final void deposit(Object obj) {
		synchronized (queue) {
			// After stopConsuming every deposit is dropped, tokens included, so a token created
			// then is never signaled.
			if (!stopped) {
				// If this is not a sync message then deposit it.
				//
				if (obj != sentinel) {
					queue.add(obj);
				}

				// With a positive timeout, plain objects do not wake the consumer and are taken on
				// its next timed wake. Tokens and the sentinel always notify, so their waiters are
				// not held up by the timeout.
				if (obj == sentinel || obj instanceof CompletionToken || waitTimeout == 0) {
					queue.notify();
				}
			}
		}
	}

	/**
	 * Immediately wake the consumer thread. This interrupts the normal
	 * processing cycle (i.e. periodic waking/sleeping).
	 */
	public final void flush() {
		synchronized (queue) {
			queue.notify();
		}
	}
	
	/**
	 * Deposit a callback into the queue to be signaled when processing
	 * reaches the signal in the normal processing loop. Will be processed
	 * by the queue's consumer thread in order regardless of when the
	 * thread wakes up.
	 * 
	 * @return	The callback object (to be used by any waiting clients).
	 */
	public final CompletionToken flushAndNotify() {
		CompletionToken token = new CompletionToken();
		deposit(token);

		return token;
	}
	
	/**
	 * Stop the consumer thread from polling. Forced shutdown.
	 */
	public final void stopConsuming() {
		synchronized (queue) {
			this.stopped = true;
			queue.notify();
		}
	}

	@Override
	public final void run() {
		while (!stopped) {
			Object	toProcess = null;
			int		numObjects = 0;

			synchronized (queue) {
				// Only wait when nothing is pending; items deposited before
				// this point are handled immediately.
				//
				if (!queue.hasMoreItems()) {
					try {
						// Returns on notify, timeout or interrupt. The interrupt is swallowed and
						// the loop goes on.
						queue.wait(waitTimeout);
					} catch (InterruptedException e) {
					}
				}
 
				if (queue.hasMoreItems()) {
					// If the batch processing mode is enabled then
					// pull all pending objects from the queue,
					// otherwise just the next available one.
					// 
					if (this.batch != null) {
						// Takes every pending item at once, so the batch array must have room for
						// the whole queue.
						numObjects = queue.getAll(this.batch);
						toProcess = this.batch;
					} else {
						toProcess = queue.getNext();
						numObjects = 1;
					}
				}
			}
			
			// Tokens split a batch. With [a, b, T, c], process gets 2 items, T is signaled, c
			// moves to index 0, and process then gets 1 item. Tokens are never passed to process.
			if (batch != null) {
				// Call user implemented process method.
				for(int i = 0; i < numObjects; i++) {
					// If a token is found, call back before finishing the
					// remainder of the processing then continue processing
					// the remaining objects (if any).
					//
					if(batch[i] instanceof CompletionToken) {
						// Invoke the process method with the objects that
						// precede the token.
						//
						process(toProcess, i);
						((CompletionToken)batch[i]).signal();
						
						// Drops the handled items plus the token. With 4 items and the token at
						// index 2, 1 item remains.
						numObjects -= i + 1;
						
						if(numObjects > 0) {
							System.arraycopy(batch, i + 1, batch, 0, numObjects);
						}
						
						// Restart the scan at the first remaining object.
						i = -1;
					}
				}
				
				// Skipped when the wake found nothing or when the last item was a token.
				if(numObjects > 0) {
					process(toProcess, numObjects);					
				}
			} else if (toProcess instanceof CompletionToken) {
				((CompletionToken)toProcess).signal();
			} else if (numObjects > 0) {
				process(toProcess, 1);
			}
		}

		// Allow the queue to clean up any referenced objects.
		queue.cleanUp();
	}

	/**
	 * Abstract method defined for actual processing of objects.
	 * 
	 * @param objs A pointer to the object to be consumed or the object[]
	 * 			if in batch processing mode.
	 * @param count The number of objects in the batch or just 1.
	 */
	protected abstract void process(Object objs, int count);
}
