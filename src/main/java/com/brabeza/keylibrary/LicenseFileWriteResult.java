package com.brabeza.keylibrary;

/**
 * Carries only the success flag of a write, with no content or error detail.
 */
public class LicenseFileWriteResult
{
    public Boolean WasWriteSuccessful;
    public LicenseFileWriteResult(Boolean wasSuccessful)
    {
        WasWriteSuccessful = wasSuccessful;
    }
}
