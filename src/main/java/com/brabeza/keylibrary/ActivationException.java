package com.brabeza.keylibrary;

import java.io.IOException;

/**
 * Holds only a response code. getMessage() stays null because no message is passed up.
 */
public class ActivationException extends IOException
{
    public int MessageCode;

    public ActivationException(int responseCode)
    {
        MessageCode = responseCode;
    }
    
}
