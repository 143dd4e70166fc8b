package com.jalsalix.plusgps.running;

public class RequestResponse<T> {
	public RequestResponse(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}
	
	/** The result of the request */
	public T result;
	/** The exception when retrieving the request, or null if retrieval succeeded */
	public Exception exception;
	
	/**
	 * True when no exception was caught. The result may still be null.
	 */
	public boolean isOk(){
		return exception == null;
	}
}
