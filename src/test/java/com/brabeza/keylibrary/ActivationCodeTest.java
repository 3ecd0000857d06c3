package com.brabeza.keylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class ActivationCodeTest
{
    private static String base64(String text)
    {
        return Base64.encodeBase64String(text.getBytes());
    }

    private static String reversedHex(long value)
    {
        return new StringBuilder(Long.toHexString(value)).reverse().toString();
    }

    // the nine parts of an activation code, with the checksum that matches the others
    private static String[] parts(LicenseKey key, String id, String email, String expiration)
    {
        String encodedId = base64(id);
        String encodedEmail = base64(email);
        int checksum = key.Checksum;
        for (char c : (encodedId + encodedEmail + expiration).toCharArray())
        {
            checksum += c;
        }
        return (key.RawKey + "." + encodedId + "." + encodedEmail + "." + reversedHex(checksum) + "." + expiration).split("\\.");
    }

    private static String rawCode(String[] parts)
    {
        return base64(String.join(".", parts));
    }

    private static LicenseKey key() throws Exception
    {
        return new LicenseKey("Ada Lovelace", 2, null, new Products[] { Products.CCP }, LicenseTypes.FullActivated);
    }

    @Test
    public void ReadsAnActivationCode() throws Exception
    {
        LicenseKey key = key();
        ActivationCode code = new ActivationCode(rawCode(parts(key, "act-42", "ada@example.org", reversedHex(1900000000L))));

        assertEquals("act-42", code.Id);
        assertEquals("ada@example.org", code.Email);
        assertEquals(new Date(1900000000000L), code.Expiration);
        assertEquals(key.RawKey, code.LicenseKey.RawKey);
        assertEquals("Ada Lovelace", code.LicenseKey.Name);
        assertEquals(LicenseTypes.FullActivated, code.LicenseKey.LicenseType);
    }

    private static void assertBadCode(String rawCode, BadCodeException.Reasons reason)
    {
        assertEquals(rawCode, reason, assertThrows(BadCodeException.class, () -> new ActivationCode(rawCode)).Reason);
    }

    @Test
    public void RefusesWrongCodesWithTheirReason() throws Exception
    {
        LicenseKey key = key();
        String[] good = parts(key, "act-42", "ada@example.org", "1");

        assertBadCode("", BadCodeException.Reasons.BadStructure);
        assertBadCode(rawCode(Arrays.copyOf(good, 8)), BadCodeException.Reasons.BadStructure);
        String[] emptyPart = good.clone();
        emptyPart[6] = "";
        assertBadCode(rawCode(emptyPart), BadCodeException.Reasons.BadStructure);
        String[] wrongChecksum = good.clone();
        wrongChecksum[7] = "1" + wrongChecksum[7];
        assertBadCode(rawCode(wrongChecksum), BadCodeException.Reasons.BadChecksum);
        wrongChecksum[7] = "zz";
        assertBadCode(rawCode(wrongChecksum), BadCodeException.Reasons.BadChecksum);
        assertBadCode(rawCode(parts(key, "act-42", "ada@example.org", "zz")), BadCodeException.Reasons.BadExpiration);
        // a code whose embedded key is wrong is refused by the key's decoder
        String[] wrongKey = good.clone();
        wrongKey[1] = "1" + wrongKey[1];
        assertThrows(BadKeyException.class, () -> new ActivationCode(rawCode(wrongKey)));
    }
}
