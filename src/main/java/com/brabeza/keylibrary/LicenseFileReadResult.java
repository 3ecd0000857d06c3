package com.brabeza.keylibrary;

public class LicenseFileReadResult
{

    public Boolean WasReadSuccessful;
    public String FileContents;

    /**
     * Rejects null or empty contents, so every instance reports a successful read with text.
     */
    public LicenseFileReadResult(String fileContents)
    {
        if (fileContents == null || fileContents.isEmpty())
        {
            throw new IllegalArgumentException("File contents cannot be empty");
        }
        WasReadSuccessful = true;
        FileContents = fileContents;
    }
}
