package com.brabeza.keylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;

import org.junit.Test;

public class LicenseKeyTest
{
    private static final Products[] SomeProducts = { Products.SPV, Products.JAV, Products.RPP };

    @Test
    public void MakesAKeyAndReadsItBack() throws Exception
    {
        Date expiration = new Date(1900000000000L);
        LicenseKey made = new LicenseKey("Ada Lovelace", 3, expiration, SomeProducts, LicenseTypes.SubscriptionActivated);
        LicenseKey read = new LicenseKey(made.RawKey);

        assertEquals("Ada Lovelace", read.Name);
        assertEquals(3, read.NumUsers);
        assertEquals(expiration, read.Expiration);
        // the decoder gives the products from the highest code down
        assertEquals(EnumSet.copyOf(Arrays.asList(SomeProducts)), EnumSet.copyOf(Arrays.asList(read.Products)));
        assertEquals(LicenseTypes.SubscriptionActivated, read.LicenseType);
        assertEquals(made.Checksum, read.Checksum);

        LicenseKey noExpiration = new LicenseKey(new LicenseKey("Ada", 1, null, SomeProducts, LicenseTypes.FullNotActivated).RawKey);
        assertNull(noExpiration.Expiration);
    }

    @Test
    public void RefusesToMakeAKeyFromBadArguments()
    {
        Date expiration = new Date(1900000000000L);
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey(null, 1, expiration, SomeProducts, LicenseTypes.FullActivated));
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("", 1, expiration, SomeProducts, LicenseTypes.FullActivated));
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("Zoë", 1, expiration, SomeProducts, LicenseTypes.FullActivated));
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("Ada", 1, new Date(0L), SomeProducts, LicenseTypes.FullActivated));
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("Ada", 1, expiration, null, LicenseTypes.FullActivated));
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("Ada", 1, expiration, new Products[0], LicenseTypes.FullActivated));
    }

    // a raw key with a plain name and a checksum that matches its other parts
    private static String rawKey(String name, String numUsers, String expiration, String properties)
    {
        int sum = Integer.parseInt(properties);
        for (char c : (name + numUsers + expiration).toCharArray())
        {
            sum += c;
        }
        String checksum = new StringBuilder(Integer.toHexString(sum)).reverse().toString();
        return name + "." + checksum + "." + numUsers + "." + expiration + "." + properties;
    }

    private static void assertBadKey(String rawKey, BadKeyException.Reasons reason)
    {
        assertEquals(rawKey, reason, assertThrows(BadKeyException.class, () -> new LicenseKey(rawKey)).Reason);
    }

    @Test
    public void RefusesWrongKeysWithTheirReason() throws Exception
    {
        // "abc" adds 294 to the users and the expiration: 294 + 3 is 0x129, 294 + 0 is 0x126
        assertEquals(3, new LicenseKey(rawKey("abc", "921", "621", "104")).NumUsers);

        assertBadKey("abc.1.921.621", BadKeyException.Reasons.BadStructure);
        assertBadKey("abc..921.621.104", BadKeyException.Reasons.BadStructure);
        assertBadKey("abc.zz.921.621.104", BadKeyException.Reasons.BadChecksum);
        assertBadKey(rawKey("abc", "921", "621", "104").replaceFirst("\\.", ".1"), BadKeyException.Reasons.BadChecksum);
        assertBadKey(rawKey("a c", "921", "621", "104"), BadKeyException.Reasons.BadName);
        assertBadKey(rawKey("abc", "zz", "621", "104"), BadKeyException.Reasons.BadNumUsers);
        assertBadKey(rawKey("abc", "1", "621", "104"), BadKeyException.Reasons.BadNumUsers);
        assertBadKey(rawKey("abc", "921", "zz", "104"), BadKeyException.Reasons.BadExpiration);
        assertBadKey(rawKey("abc", "921", "1", "104"), BadKeyException.Reasons.BadExpiration);
        assertBadKey("abc.1.921.621.x", BadKeyException.Reasons.BadProperties);
        assertBadKey(rawKey("abc", "921", "621", "4"), BadKeyException.Reasons.BadProperties);
        assertBadKey(rawKey("abc", "921", "621", "109"), BadKeyException.Reasons.BadProperties);
        assertBadKey(rawKey("abc", "921", "621", Integer.toString((1 << 13) * 100 + 4)), BadKeyException.Reasons.BadProperties);
    }

    @Test
    public void SaysWhatEachLicenceTypeAllows() throws Exception
    {
        EnumSet<LicenseTypes> trials = EnumSet.of(LicenseTypes.TrialOverdemoNotSet, LicenseTypes.TrialOverdemoSet,
                LicenseTypes.TrialSubscriptionOverdemoNotSet, LicenseTypes.TrialSubscriptionOverdemoSet);
        EnumSet<LicenseTypes> subscriptions = EnumSet.of(LicenseTypes.SubscriptionNotActivated, LicenseTypes.SubscriptionActivated);
        EnumSet<LicenseTypes> activated = EnumSet.of(LicenseTypes.FullActivated, LicenseTypes.MaintenanceActivated, LicenseTypes.SubscriptionActivated);
        EnumSet<LicenseTypes> locked = EnumSet.of(LicenseTypes.OldOverdemoNotSet, LicenseTypes.TrialOverdemoNotSet,
                LicenseTypes.TrialSubscriptionOverdemoNotSet);
        for (LicenseTypes type : LicenseTypes.values())
        {
            LicenseKey key = new LicenseKey(new LicenseKey("Ada", 1, null, SomeProducts, type).RawKey);
            String message = type.toString();
            assertEquals(message, trials.contains(type), key.IsTrial());
            assertEquals(message, subscriptions.contains(type), key.IsSubscription());
            assertEquals(message, activated.contains(type), key.IsActivated());
            assertEquals(message, !locked.contains(type), key.CanOverwriteKey());
        }
    }
}
