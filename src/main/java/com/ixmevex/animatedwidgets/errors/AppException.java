package com.ixmevex.animatedwidgets.errors;

/**
 * Represents generic exceptions that could be thrown by the application.
 */
public class AppException  extends RuntimeException {

	public AppException(final String message){
		super(message);
	}
	
	/**
	 * Keeps the underlying cause so its stack trace is reported too.
	 */
	public AppException(final String message, final Throwable throwable){
		super(message, throwable);
	}
}
