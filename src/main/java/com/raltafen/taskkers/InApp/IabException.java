package com.raltafen.taskkers.InApp;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link getResult()}.
 */
@SuppressWarnings("serial")
public class IabException extends Exception {
    
	/**
	 * Holds the result this exception reports. Each constructor sets it from the argument or
	 * builds a new one from the response and message.
	 */
	IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    
    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, and cause may be null.
        super(r.getMessage(), cause);
        mResult = r;
    }
    
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB Result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
