package com.brabeza.keylibrary;

/**
 * Represents the products that a license key can license.
 */
public enum Products
{
    /**
     * Bit positions come from ProductCodes, not from the order of these constants.
     */
    SPV,
    SPA,
    SPP,
    STT,
    STP,
    SSC,
    LEN,
    PAS,
    SPX,
    CCP,
    JAV,
    RPP,
}
