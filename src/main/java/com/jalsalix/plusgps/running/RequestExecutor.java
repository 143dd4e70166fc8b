package com.jalsalix.plusgps.running;

import android.os.Handler;

/**
 * Executes an action, either synchronously or in a background thread
 * while keeping the UI functioning and reporting later to a listener.
 */
public class RequestExecutor<T>{
	
	RequestExecutorListener<T> listener;
	private RequestExecutorAction<T> action;
	Handler handler;
	
	public RequestExecutor(RequestExecutorAction<T> action, RequestExecutorListener<T> listener, Handler handler){
		this.listener = listener;
		this.action = action;
		this.handler = handler;
	}
	
	
	/** @return The request response, or null if executed in the background */
	public RequestResponse<T> execute(){
		RequestResponse<T> response = null;
		// With no handler and no listener there is nobody to report to. The action then runs on
		// the calling thread and its response is returned.
		if(handler == null && listener == null) {
			response = executeSync();		
		} else {
			new Thread() {
				@Override
				public void run() {
					//do the request
					final RequestResponse<T> response = executeSync();

					// The listener runs on the handler's thread when a handler is given, otherwise
					// on this background thread.
					if(handler!=null) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								listener.handleRequestListener(response);
							}
						});
					} else {
						listener.handleRequestListener(response);
					}
				}
			}.start();
		}
		return response;
	}
	
	/** @return The request result */
	public RequestResponse<T> executeSync(){
		T result = null;
		Exception exception = null;
		
		// Exceptions never leave this method. They are returned inside the response, so callers
		// check isOk instead of catching.
		try {
			result = action.execute();
		} catch (Exception e) {
			exception = e;
		}
		
		return new RequestResponse<T>(result, exception);
	}
	
	
	public interface RequestExecutorAction<T> {
		/** @return request result */
		public T execute();
	}
	
	public interface RequestExecutorListener<T> {
		/** @param response The request response */
		public void handleRequestListener(RequestResponse<T> response);
	}
	
}
