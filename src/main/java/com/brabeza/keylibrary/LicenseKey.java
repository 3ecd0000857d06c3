package com.brabeza.keylibrary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Represents the license key, which is the raw string that gets used to activate purchased
 * software.
 *
 * This class exists to give apps programmatic access to the license key's fields from client code. The constructor
 * of this class performs the decoding necessary to derive these fields from a raw license key string. If the constructor
 * completes without exception, then the raw license passed to the constructor represents a valid license.
 *
 */
public class LicenseKey
{
    /**
     * String passed to the constructor as a constructor arugument
     */
    public String RawKey;

    /**
     * String stored in the name portion of the key.
     */
    public String Name;

    /**
     * Number of machines on which the software can be installed.
     */
    public int NumUsers;

    /**
     * Date on which the app will stop working due to the trial period being expired.
     */
    public Date Expiration;

    /**
     * What products the user has licensed.
     */
    public Products[] Products;

    /**
     * Corresponding to the "properties" encoded text block, this describes the type of the license.
     */
    public LicenseTypes LicenseType;

    /**
     * Decoded entry from the "checksum" portion of the raw license key that can be used internally as a
     * verification method. Not useful to client code.
     */
    public int Checksum;

    /**
     * Packs products into an int where product code i sets bit i. For example, SPV (code 0) and
     * SPP (code 2) give bits "101", which is 5. Only codes 0 to GetLength()-1 are visited, and a
     * product listed twice sets its bit once.
     */
    private int getProductBits(Products[] targetProducts)
    {
        char[] bits = new char[ProductCodes.GetLength()];
        for (int i = 0; i < ProductCodes.GetLength(); ++i)
        {
            Products currentProduct = ProductCodes.GetProductFromCode(i);
            bits[i] = '0';
            for(Products p: targetProducts)
            {
                if (p == currentProduct)
                {
                    bits[i] = '1';
                    break;
                }
            }
        }

        //product code i is bit i (least significant first), as read back by getTargetProducts
        String bitString = new StringBuilder(new String(bits)).reverse().toString();
        return Integer.parseInt(bitString, 2);
    }

    /**
     * Inverse of getProductBits. Integer.toString(..., 2) puts the highest bit first, so after
     * reversing, index i is product code i. The loop walks from the highest code down, so higher
     * codes come first in the result. A set bit with no mapped product fails as BadProperties.
     */
    private Products[] getTargetProducts(String productBitString) throws BadKeyException
    {
        List<Products> targetProducts = new ArrayList<>();
        String reversedBitString = (new StringBuilder(productBitString)).reverse().toString();

        for(int i = reversedBitString.length()-1; i >= 0; --i)
        {
            if(reversedBitString.charAt(i) == '1')
            {
                Products curProduct = ProductCodes.GetProductFromCode(i);
                if(curProduct == null)
                {
                    throw new BadKeyException("there is no product with code " + Integer.toString(i), BadKeyException.Reasons.BadProperties);
                }
                targetProducts.add(curProduct);
            }
        }

        Products[] returnProducts = new Products[targetProducts.size()];
        return targetProducts.toArray(returnProducts);
    }

    private boolean isASCII(String str) {
        try {
          return str.getBytes("UTF8").length == str.length();
        } catch (Exception e) {
          return false;
        }
    }
    
    /**
     * Sums the UTF-16 char codes, so "ab" gives 97 + 98 = 195. The sum of the name serves both as
     * a checksum term and as the offset added to numUsers and expiration.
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
    
    /**
     * Writes value + seedVal as lowercase hex, least significant digit first. For example, value
     * 10 with seed 300 gives 310 = 0x136, written "631". The parser reverses the digits, reads
     * them as hex and subtracts the seed.
     */
    private String obfuscate(int value, int seedVal)
    {
        String hexString = Integer.toHexString(value + seedVal);
        return (new StringBuilder(hexString)).reverse().toString();
    }
    
    /**
    * Initializes a new instance of the LicenseKey class from a raw license key
    * @param rawKey The raw license key you are wanting to test
    */
    public LicenseKey(String rawKey) throws Exception
    {   
        // The parts are name, checksum, numUsers, expiration and properties. The checksum is
        // verified before any field is decoded, so changing one part without updating the checksum
        // part fails as BadChecksum.
        if (rawKey == null || rawKey.isEmpty()) {
            throw new IllegalArgumentException("Empty License Key");
        }
        
        //make sure the rawkey has the correct format, that is, five nonempty strings delimited by periods
        String[] delimitedValues = rawKey.split("\\.");
        if (delimitedValues.length != 5)
        {
            throw new BadKeyException("a valid license key consists of five substrings delimited by periods", BadKeyException.Reasons.BadStructure);
        }
        
        for(int i = 0; i < delimitedValues.length; ++i)
        {
            if (delimitedValues[i].isEmpty())
            {
                throw new BadKeyException("one or more of the five substrings is empty", BadKeyException.Reasons.BadStructure);
            }
        }
        
        String encodedName = delimitedValues[0];
        String encodedChecksum = delimitedValues[1];
        String encodedNumUsers = delimitedValues[2];
        String encodedExpiration = delimitedValues[3];
        String encodedProperties = delimitedValues[4];

        //make sure the checksum is correct
        String reverseEncodedChecksum = (new StringBuilder(encodedChecksum)).reverse().toString();
        int checksum;
        try
        {
            checksum = Integer.parseInt(reverseEncodedChecksum, 16);
        } catch (Exception ex) { //caller needs to know that the checksum is the problem
            throw new BadKeyException("checksum is not a (reversed) hexadecimal number", BadKeyException.Reasons.BadChecksum);
        }

        int properties;
        try
        {
            // Properties is plain decimal, not reversed hex. It is parsed before the checksum
            // check because its integer value, not its characters, enters the sum.
            properties = Integer.parseInt(encodedProperties);
        } catch(Exception ex) { //caller needs to know that the properties is the problem
            throw new BadKeyException("properties is not an integer", BadKeyException.Reasons.BadProperties);
        }
        
        int numericValueOfName = numericValue(encodedName); //element 0
        // Must match the sum built by the generating constructor: the name text, numUsers text and
        // expiration text plus the properties value.
        int computedChecksum = numericValueOfName + properties + numericValue(encodedNumUsers) + numericValue(encodedExpiration);

        if(checksum != computedChecksum) //that is, the sum of elements 0,2,3,4 = element 1
        {
            throw new BadKeyException("the checksum does not match the computed checksum", BadKeyException.Reasons.BadChecksum);
        }
        
        //Assignment-----------------------------------------------------------------------------------------------------------
        RawKey = rawKey;

        //If the encodedName has a trailing $, then it is an encoded string
        if (encodedName.endsWith("$"))
        {
            // The '$' marks a Base64 name. The generating constructor always writes names this
            // way.
            encodedName = encodedName.substring(0, encodedName.length()-1); //take $ signed off
            try
            {
                Name = new String(Base64.decodeBase64(encodedName), "UTF8");
            } catch (Exception ex) {
                throw new BadKeyException("this is not a valid base64 encoding", BadKeyException.Reasons.BadName);
            }
        }
        else
        {
            // A name without '$' is taken verbatim and must not contain spaces.
            if (encodedName.contains(" ")) {
                throw new BadKeyException("the name has space characters in it", BadKeyException.Reasons.BadName);
            }
            Name = encodedName;
        }
        
        String reversedEncodedNumUsers = (new StringBuilder(encodedNumUsers)).reverse().toString();
        int numUsersWithName;
        try
        {
            //numUsers is still mixed with the value of encodedName, so remove this
            //by substracting numericValueOfName
            numUsersWithName = Integer.parseInt(reversedEncodedNumUsers, 16);
        } catch(Exception ex) { //caller needs to know numUsers is the problem
            throw new BadKeyException("numUsers is not a(reversed) hex number", BadKeyException.Reasons.BadNumUsers);
        }                       
        
        // Example: if the name sums to 500 and the numUsers part is "9f1", the reversed "1f9" is
        // 505, which gives 5 users.
        int numUsers = numUsersWithName - numericValueOfName;
        
        if(numUsers < 0) //caller needs to know this is the problem with the number of users
        {
            throw new BadKeyException("numUsers is negative", BadKeyException.Reasons.BadNumUsers);
        }
        NumUsers = numUsers;

        String reversedEncodedExpiration = (new StringBuilder(encodedExpiration)).reverse().toString();
        long expirationWithName;
        try
        {
            //and now the expiration is still mixed with the value of encodedName, so remove this
            //by substracting numericValueOfName
            expirationWithName = Long.parseLong(reversedEncodedExpiration, 16);
        } catch(Exception ex) { //caller needs to know expiration is the problem
            throw new BadKeyException("expiration is not a reverse hex number", BadKeyException.Reasons.BadExpiration);
        }

        long expirationTimestamp = expirationWithName - numericValueOfName;
        if(expirationTimestamp < 0) //caller needs to know this is the problem with the expiration
        {
            throw new BadKeyException("expiration is negative", BadKeyException.Reasons.BadExpiration);
        }

        Date expiration = null;

        // Zero seconds means no expiration, so Expiration stays null. The generator writes 0 for a
        // null date.
        if (expirationTimestamp > 0)
        {
            expiration = new Date();
            expiration.setTime(expirationTimestamp*1000);   //because Java expresses time in milliseconds rather than seconds      
        }              

        Expiration = expiration;
        //--------------------------------------------------------------------------------------------------------------------
        //next, decode the properties which has license type and licensed products
        if (properties < 0) { //caller needs to know properties is the problem 
            throw new BadKeyException("properties is negative", BadKeyException.Reasons.BadProperties);
        }
        // Below 100 the product field is 0. A valid key needs at least one product bit.
        if (properties < 100) { //caller needs to know properties is missing a product code 
            throw new BadKeyException("properties is missing a product component", BadKeyException.Reasons.BadProperties);
        }
        //now do integer division and remainder on properties
        LicenseTypes licenseType = LicenseTypes.FromVal(properties % 100);
        if (licenseType == null) { //caller should know if the license type is the problem
            throw new BadKeyException("the license type value is not defined", BadKeyException.Reasons.BadProperties);
        }

        int productCode = properties / 100; //this decodes the products
        String productBitString = Integer.toString(productCode,2);
        Products[] products = getTargetProducts(productBitString); //may throw an exception
        
        //Assignment again-----------------------------------------------------------------------
        Products = products;
        LicenseType = licenseType;
        Checksum = checksum; //useful when making activation keys
        //---------------------------------------------------------------------------------------
    }

    /**
     * Creates a raw license key string from license information. 
     * @param name Name of the licensee. Cannot be empty.
     * @param numUsers How many machines the license key can be used on.
     * @param expiration When app immediately stops working. Set to null for no expiration.
     * @param products Products bought.
     * @param licenseType Trial, demo, subscription, etc.
     * @throws IllegalArgumentException if one or more input variables is wrong and cannot be made into a raw license key.
     */
    public LicenseKey(String name, int numUsers, Date expiration, Products[] products, LicenseTypes licenseType) throws Exception
    {
        // Builds RawKey by the same scheme the parsing constructor undoes, so the two must change
        // together.
        if(name == null) {
            throw new IllegalArgumentException("Key name is null");
        }
        if (name.length() == 0)
        {
            throw new IllegalArgumentException("Key name cannot be empty");
        }
        // A non-ASCII char encodes to more than one UTF-8 byte, which makes the byte count exceed
        // the length.
        if (!isASCII(name))
        {
            throw new IllegalArgumentException("Key name is not an ascii string");
        }
        Date unixStart = new Date(0L);
        // A date at or before the epoch would give a zero or negative timestamp, and zero is
        // reserved for "no expiration".
        if (expiration != null && expiration.compareTo(unixStart) <= 0)
        {
            throw new IllegalArgumentException("Key expiration must be later than Jan 1, 1970");
        }
        //expiration can be null for non-expiring licenses
        if (products == null)
        {
            throw new IllegalArgumentException("Products cannot be null");
        }
        if (products.length == 0)
        {
           throw new IllegalArgumentException("Products cannot be empty");
        }
        if (!LicenseTypes.Contains(licenseType.TypeValue()))
        {
            throw new IllegalArgumentException("License type value is invalid");
        }
        Name = name;
        NumUsers = numUsers;
        Expiration = expiration;
        Products = products;
        LicenseType = licenseType;
        
        // The trailing '$' tells the parser to Base64-decode the name. Because the name is ASCII,
        // its bytes are the same in UTF-8, which the parser uses.
        String encodedName = Base64.encodeBase64String(name.getBytes()) + "$";
        int numericValueOfName = numericValue(encodedName);
        String encodedNumUsers = obfuscate(numUsers, numericValueOfName);
        
        // Whole seconds since the epoch, with null written as 0. For example, 90,500 ms becomes
        // 90.
        int timestamp = (int)(expiration == null ? 0.0 : expiration.getTime()*0.001); //convert milliseconds to seconds
        String encodedExpiration = obfuscate(timestamp, numericValueOfName);
        
        int productBitFields = getProductBits(products);
        // Products 5 with type 14 give 514. Type values stay below 100 so they don't overlap the
        // product part.
        int encodedProperties = (productBitFields*100) + licenseType.TypeValue();
        
        // The properties value, not its text, is added, matching the parser. The checksum itself
        // carries no name offset (seed 0).
        int checksumWithName = numericValueOfName + numericValue(encodedNumUsers) + numericValue(encodedExpiration) + encodedProperties;
        String encodedChecksum = obfuscate(checksumWithName, 0);
        
        RawKey = encodedName + "." + encodedChecksum + "." + encodedNumUsers + "." + encodedExpiration + "." + Integer.toString(encodedProperties);
        // Stored unreversed. ActivationCode adds it to its own checksum.
        Checksum = checksumWithName;
    }

    /**
     * Returns true if the raw license key represents an overdemo or trial.
     */
    public boolean IsTrial()
    {
        // The OldOverdemo types are not counted as trials here.
        return LicenseType == LicenseTypes.TrialOverdemoNotSet || LicenseType == LicenseTypes.TrialOverdemoSet ||
               LicenseType == LicenseTypes.TrialSubscriptionOverdemoNotSet || LicenseType == LicenseTypes.TrialSubscriptionOverdemoSet;
    }
    /**
     * Returns true if the license key represents an activated or nonactivated subscription.
     */
    public boolean IsSubscription()
    {
        return LicenseType == LicenseTypes.SubscriptionActivated || LicenseType == LicenseTypes.SubscriptionNotActivated;
    }
    /**
     * Returns true if the license key represents an activated full, maintenance or subscription license.
     */
    public boolean IsActivated()
    {
        return LicenseType == LicenseTypes.FullActivated || 
               LicenseType == LicenseTypes.MaintenanceActivated || 
               LicenseType == LicenseTypes.SubscriptionActivated;
    }
    /**
     * Returns true if the license key can be overwritten, that is, unless it is one of the overdemo types
     * that are not set.
     */
    public boolean CanOverwriteKey()
    {
        return LicenseType != LicenseTypes.OldOverdemoNotSet &&
                LicenseType != LicenseTypes.TrialOverdemoNotSet && LicenseType != LicenseTypes.TrialSubscriptionOverdemoNotSet;
    }
    
}
