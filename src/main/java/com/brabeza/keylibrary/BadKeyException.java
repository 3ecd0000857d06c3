package com.brabeza.keylibrary;

/**
 * Thrown while parsing a raw LicenseKey. Reason tells callers which part of the key failed,
 * without parsing the message text.
 */
public class BadKeyException extends Exception
{

    public Reasons Reason;
    public BadKeyException(String message, Reasons reason)
    {
        super(message);
        Reason = reason;
    }
    
    /**
     * These reasons for a bad key exist so that when an exception is thrown the caller can
     * determine what part of the key is bad.
     */
    public enum Reasons
    {
        BadStructure,
        BadChecksum,
        BadName,
        BadNumUsers,
        BadExpiration,
        BadProperties,
        Other,
    }
    
}
