package com.brabeza.keylibrary;

/**
 * These license types are things like full licenses, trial licenses, expiring trial licenses,
 * and subscriptions. Each enum value has a number associated with it.
 */
public enum LicenseTypes
{
    /**
     * Values 9 to 13, 16 and 17 are unassigned, so FromVal returns null and Contains returns false
     * for them. Values must stay below 100 because keys store the type as properties % 100.
     */
    OldOverdemoNotSet(0),
    OldOverdemoSet(1),
    TrialOverdemoNotSet(2),
    TrialOverdemoSet(3),
    FullNotActivated(4),
    MaintenanceNotActivated(5),
    TrialSubscriptionOverdemoNotSet(6),
    TrialSubscriptionOverdemoSet(7),
    SubscriptionNotActivated(8),
    FullActivated(14),
    MaintenanceActivated(15),
    SubscriptionActivated(18);
    private int typeValue;
    private LicenseTypes(int typeValue) {
      this.typeValue = typeValue;
    }
    public int TypeValue() {
      return typeValue;
    }
    public static boolean Contains(int typeValue)
    {
        boolean hasValue = false;
        LicenseTypes[] types = LicenseTypes.values();
        for (int i = 0; i < types.length; ++i) {
            if (types[i].TypeValue() == typeValue) {
                hasValue = true;
                break;
            }
        }
        return hasValue;
    }
    /**
     * Returns null rather than throwing for an unknown value. The key parser reports that as
     * BadProperties.
     */
    public static LicenseTypes FromVal(int typeValue)
    {
        LicenseTypes licenseType = null;
        LicenseTypes[] types = LicenseTypes.values();
        for (int i = 0; i < types.length; ++i) {
            if (types[i].TypeValue() == typeValue) {
                licenseType = types[i];
                break;
            }
        }
        return licenseType;
    }

}
