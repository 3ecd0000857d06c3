package com.brabeza.keylibrary;

import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * Parses and checks an activation code: Base64 text that decodes to nine period-separated parts.
 * The first five are a license key, followed by id, email, checksum and expiration. Fields are
 * assigned only after every check passes.
 */
public class ActivationCode
{
    /**
     * Is the rawcode, an encoded string, passed to the constructor.
     */
    public String RawCode;
    
    /**
     * Is the license key used to generate this activation code.
     */
    public LicenseKey LicenseKey;
    
    /**
     * Is the id with which this activation code was activated.
     * If the returned rawcode is corrupted, this Id could be garbage.
     */
    public String Id;
    
    /**
     * Is the email with which this activation code was activated.
     * If the returned rawcode is corrupted, this email could be garbage.
     */
    public String Email;
    
    /**
     * Is the expiration date with which this activation code was created.
     */
    public Date Expiration;
    
    /**
    * Initializes a new instance of the ActivationCode class from a raw activation code
    * @param rawCode The raw activation code you are wanting to test
    */

    public ActivationCode(String rawCode) throws Exception
    {
        // Only null is rejected here. An empty string decodes to an empty payload and is reported
        // below as BadStructure.
        if (rawCode == null) {
            throw new IllegalArgumentException("Empty activation code");
        }
        
        //first, convert the rawcode from base64 to ASCII bytes, otherwise abort
        String payload = fromBase64(rawCode);
        if(payload == null || payload.isEmpty())
        {
            throw new BadCodeException("the rawcode is not a valid base 64 encoding", BadCodeException.Reasons.BadStructure);
        }
        // split drops trailing empty parts, so a trailing period shortens the array and fails the
        // count check. Leading or inner empty parts are caught by the loop.
        String[] delimitedValues = payload.split("\\.");
        
        //make sure the payload is the correct length and doesn't have empty substrings
        if (delimitedValues.length != 9)
        {
            throw new BadCodeException("a valid payload consists of nine substrings delimited by periods", BadCodeException.Reasons.BadStructure);
        }
        
        for (String s : delimitedValues)
        {
            if (s.isEmpty())
            {
                throw new BadCodeException("one or more of the nine substrings is empty", BadCodeException.Reasons.BadStructure);
            }
        }

        //make sure the checksum is correct
        String encodedLicenseKey = getEncodedLicenseKey(delimitedValues); //first 5 substrings of the payload are actually a license key
        String encodedId = delimitedValues[5];
        String encodedEmail = delimitedValues[6];
        String encodedChecksum = delimitedValues[7];
        String encodedExpiration = delimitedValues[8];
        LicenseKey licenseKey = new LicenseKey(encodedLicenseKey); //store the embedded license key (bad key exceptions may be thrown here)
        int checksum;
        try
        {
            // Hex digits are stored least significant first, so "a1" reverses to "1a", which is
            // 26. A value above 0x7fffffff does not fit an int and is reported as BadChecksum.
            String reversedEncodedChecksum = (new StringBuilder(encodedChecksum)).reverse().toString();
            checksum = Integer.parseInt(reversedEncodedChecksum, 16);
        } catch (Exception ex) {
            throw new BadCodeException("payload checksum is not a (reversed) hexadecimal number", BadCodeException.Reasons.BadChecksum);
        }

        // The sum uses the still-encoded id, email and expiration text plus the embedded key's own
        // checksum, so it is checked before any decoding. For example, id text "ab" adds 97 + 98 =
        // 195.
        int computedChecksum = numericValue(encodedId) + numericValue(encodedEmail) + numericValue(encodedExpiration) + licenseKey.Checksum;
        
        if(checksum != computedChecksum)
        {
            throw new BadCodeException("the payload checksum does not match the computed payload checksum", BadCodeException.Reasons.BadChecksum);
        }

        //convert the id to ASCII bytes, otherwise abort
        String id;
        try
        {
            id = fromBase64(encodedId);
        } catch (Exception ex) {
            throw new BadCodeException("the id is not a valid base 64 encoding", BadCodeException.Reasons.BadId);
        }

        //convert the email to ASCII bytes, otherwise abort
        String email;
        try
        {
            email = fromBase64(encodedEmail);
        } catch (Exception ex) {
            throw new BadCodeException("the email is not a valid base 64 encoding", BadCodeException.Reasons.BadEmail);
        }

        //reverse the hex string and convert it to an expiration time otherwise report the bad expiration
        long expirationTimestamp;
        try
        {
            String reversedEncodedExp = (new StringBuilder(encodedExpiration)).reverse().toString();
            expirationTimestamp = Long.parseLong(reversedEncodedExp, 16);
        } catch (Exception ex) {
            throw new BadCodeException("activation expiration is not a (reversed) hexadecimal number", BadCodeException.Reasons.BadExpiration);
        }
        
        // Unlike LicenseKey, no name offset is subtracted and zero is not read as "no expiration".
        // A timestamp of 0 yields the epoch date.
        Date expiration = new Date();
        expiration.setTime(expirationTimestamp*1000);
        //because Java expresses time in milliseconds rather than seconds
        
        //Assignment--------------------------------------------------------------------
        RawCode = rawCode;
        LicenseKey = licenseKey;
        Id = id;
        Email = email;
        Expiration = expiration;
    }

    /**
     * Rebuilds "p0.p1.p2.p3.p4" from the first five parts so LicenseKey can parse it as a raw key.
     */
    private String getEncodedLicenseKey(String[] delimitedValues)
    {
        String encodedKey = delimitedValues[0];
        for(int i = 1; i < 5; ++i)
        {
            encodedKey += "." + delimitedValues[i];
        }
        
        return encodedKey;
    }
    
    private boolean isASCII(String str) {
        try {
          return str.getBytes("UTF8").length == str.length();
        } catch (Exception e) {
          return false;
        }
    }
    
    /**
     * Sums the UTF-16 char codes, as LicenseKey does. For example, "AB" gives 65 + 66 = 131.
     */
    private int numericValue(String str)
    {
        int nVal = 0;
        char[] chars = str.toCharArray();
        final int len = chars.length;
        for (int i=0; i<len; i++)
        {
            nVal += chars[i];
        }
        return nVal;
    }
    
    private String toBase64(String str)
    {
        byte[] bytesEncoded = Base64.encodeBase64(str.getBytes());
        return new String(bytesEncoded);
    }
    private String fromBase64(String str)
    {
        byte[] valueDecoded = Base64.decodeBase64(str);
        return new String(valueDecoded);
    }
}
