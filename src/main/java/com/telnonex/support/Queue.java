package com.telnonex.support;

/**
 * Implementation of an Array based circular queue. The internal buffer
 * is grown when it reaches capacity unless the queue is configured to
 * throw when full.
 */
public class Queue {	
	private final boolean	throwOnFull;
	private Object[]		items;
	private int				tail;
	private int				head;
	
	/**
	 * The creation of a Queue with an initialization size of queueSize.
	 * @param queueSize Initial size of the queue. Size must be positive.
	 * @param fullThrow If the queue is full and calling add(...)
	 * 					an {@link IllegalStateException} will be thrown otherwise
	 * 					the queue will be resized upward.
	 */
	public Queue(boolean fullThrow, int queueSize) {
		if(queueSize <= 0) {
			throw new IllegalArgumentException("Queue size must be positive");
		}
			
		this.throwOnFull = fullThrow;
		this.items = new Object[queueSize];
		// -1 in both marks an empty queue; head is -1 exactly when nothing is queued.
		this.tail = -1;
		this.head = -1;
	}
	
	/**
	 * Add the specified object to the buffer.
	 * 
	 * @param obj	The object to be added to the buffer.
	 */
	public void add(Object obj) {
		// Find the position following the current tail.
		int next = next(this.tail);
		
		// Check head condition.
		if(next == head) {
			// next equals head only when every slot is in use. On an empty queue head is -1 and
			// never matches.
			if(throwOnFull) {
				// Exception for full gets thrown if enabled.
				throw new IllegalStateException("Queue is full");
			}

			// Expand the buffers contents.
			grow();

			// Move the tail past the items copied into the new buffer.
			tail = next(tail);
		} else {
			tail = next;
		}

		// Add the new object to the tail position.
		items[tail] = obj;
		
		// If the queue was empty then the new object is also the head.
		if (head == -1) {
			head = tail;
		}
	}

	
	/**
	 * Grows the internal buffer to about 1.5 times its size, moving
	 * the queued items to the start of the new buffer.
	 */
	private void grow() {
		// Growth goes 4 → 6, 2 → 3 and 1 → 2, so the size always increases.
		int oldSize = this.items.length;

		// Approximation of 1.5 multiplication.
		Object[] newStore = new Object[((oldSize << 1) - (oldSize >> 1))];
		
		// Move all items from head to the end of the array.
		int lower			= oldSize - this.head;
		// Unwraps the full ring, copying head to the end and then 0 to head-1, so the items land
		// in order at 0 to oldSize-1.
		System.arraycopy(items, this.head, newStore, 0, lower);
		System.arraycopy(items, 0, newStore, lower, this.head);
		
		// Reset the head and tail to new array.
		this.head	= 0;
		// Points at the last copied item; add then advances it to oldSize for the new object.
		this.tail	= oldSize - 1;

		// Clean up old array and assign to new.
		this.items	= null;
		this.items	= newStore;
	}
	
	/**
	 * Returns the next position of the specified position.
	 * 
	 * @param position	The position to find the next position of.
	 * 
	 * @return	The next position within the buffer or at zero
	 * 			if passed the end of the buffer.
	 */
	private int next(int position) {
		int next = position + 1;
		return  next == this.items.length ? 0 : next;
	}

	/**
	 * Checks is the head is valid (not -1 )
	 * @return TRUE if a 'top' is available, FALSE is there are
	 * 				no items in queue.
	 */
	public boolean hasMoreItems() {
		return(this.head != -1);
	}
	
	/**
	 * Returns true if the queue is full
	 * 
	 * @return	{@code true} if the queue is full, {@code false} if not.
	 */
	public boolean isFull() {
		int next = next(this.tail);
		return next == head;
	}
	
	/**
	 * 
	 * @return	Returns the next available item or {@code null} if emtpy.
	 */
	public Object getNext() {
		Object ret = null;
		if(hasMoreItems()) {
			ret = this.items[head];
			
			// Check if this the last item in the list.
			if(head == tail) {
				// Taking the last item returns the queue to the empty state.
				this.tail = (this.head = -1);
			} else {
				head = next(head);
			}
		}
		
		return ret;
	}
	
	/**
	 * Gets all data in the queue completely cleaning out the queue.
	 * 
	 * @param store	An array to write all the contents of the queue to 
	 * 					the length of which may vary depending upon the number 
	 * 					of items in the queue initially.
	 * 
	 * @return 	The number of items written to the array.
	 */
	public int getAll(Object[] store) {
		// store must hold every queued item. Taken slots are not cleared, so the array keeps those
		// objects until they are overwritten or cleanUp runs.
		int count = 0;

		int bufferSize = this.items.length;
		if(this.head >= 0 && this.tail >= 0) {
			// If head and tail are not in format head--tail then
			// the buffer is roll over.
			if(this.head <= this.tail) {
				count = this.tail - this.head + 1;
				System.arraycopy(this.items, this.head, store, 0, count);
				this.tail = (this.head = -1);
			} else {
				// The bottom portion is still head -- end.
				count = this.tail + bufferSize - this.head + 1;
				// In the wrapped case, with 5 slots, head 3 and tail 1, count is 4, copied from
				// slots 3, 4, 0 and 1.
				int	lower = bufferSize - this.head;
				System.arraycopy(this.items, this.head, store, 0, lower);
				System.arraycopy(this.items, 0, store, lower, this.tail + 1);
				this.tail = (this.head = -1);				
			}
		}
		
		return count;
	}

	/**
	 * Remove the internal reference to its items.
	 */
	public void cleanUp() {
		for (int i = this.items.length - 1; i >= 0; i--) {
			this.items[i] = null;
		}
		// After this the queue cannot be used again.
		this.items = null;
	}
}
