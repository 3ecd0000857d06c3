package com.brabeza.keylibrary;

/**
 * Thrown while parsing an ActivationCode. Reason names the failed part, so callers need not read
 * the message.
 */
public class BadCodeException extends Exception
{

    public Reasons Reason;
    
    public BadCodeException(String message, Reasons reason)
    {
        super(message);
        Reason = reason;
    }
    
    /**
     * These reasons for a bad activation code exist so that when an exception is thrown the caller can
     * determine what part of the code is bad.
     */
    public enum Reasons
    {
        BadStructure,
        BadChecksum,
        BadExpiration,
        BadId,
        BadEmail,
        Other,
    }
}
