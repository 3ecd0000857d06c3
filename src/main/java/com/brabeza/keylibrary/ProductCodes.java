package com.brabeza.keylibrary;

import java.util.HashMap;

/**
 * Maps the numeric product codes used in the bit field of a raw license key to products.
 */
public final class ProductCodes 
{
    /**
     * Keys are bit positions in a license key's product field. getProductBits visits codes 0 to
     * size()-1, so codes must stay contiguous from zero. Renumbering changes what existing keys
     * decode to.
     */
    private static final HashMap<Integer, Products> ProductCodeList = new HashMap<>();
    static   
    {
        ProductCodeList.put(0, Products.SPV);
        ProductCodeList.put(1, Products.SPA);
        ProductCodeList.put(2, Products.SPP);
        ProductCodeList.put(3, Products.STT);
        ProductCodeList.put(4, Products.STP);
        ProductCodeList.put(5, Products.SSC);
        ProductCodeList.put(6, Products.LEN);
        ProductCodeList.put(7, Products.SSC);
        ProductCodeList.put(8, Products.PAS);
        ProductCodeList.put(9, Products.SPX);
        ProductCodeList.put(10, Products.CCP);
        ProductCodeList.put(11, Products.JAV);
        ProductCodeList.put(12, Products.RPP);
    }
    public static int GetLength()
    {
        return ProductCodeList.size();
    }
    
    /**
     * Returns null for an unmapped code, which the key parser turns into BadProperties.
     */
    public static Products GetProductFromCode(int code)
    {
        if (ProductCodeList.containsKey(code)) {
            return ProductCodeList.get(code);
        }
        
        return null;
    }
    
}
