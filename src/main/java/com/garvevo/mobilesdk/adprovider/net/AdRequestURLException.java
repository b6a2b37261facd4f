/*
 * Checked exception raised when an ad request URL can't be built; its four constructors mirror
 * Exception's, so a message, a cause or both can be attached.
 */
package com.garvevo.mobilesdk.adprovider.net;

public class AdRequestURLException extends Exception {

	private static final long serialVersionUID = -3937770688929279391L;
	
	public AdRequestURLException(){
		super();
	}
	
	public AdRequestURLException(String message, Throwable throwable){
		super(message, throwable);
	}
	
	public AdRequestURLException(String message){
		super(message);
	}
	
	public AdRequestURLException(Throwable throwable){
		super(throwable);
	}
}
