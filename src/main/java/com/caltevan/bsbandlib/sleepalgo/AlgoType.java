package com.caltevan.bsbandlib.sleepalgo;

/**
 * Variants of the sleep stage detector. The version is the sleep protocol number the band's data
 * head carries (2001, 2002, 2003).
 */
public enum AlgoType {
    VCOMB_2_AIX("2001", "VComb-2AIX"),
    VCOMB_3_AIX("2002", "VComb-3AIX"),
    VCOMB_NEW_V001("2003", "VComb-New-V001");

    private final String version;
    private final String versionName;

    AlgoType(String version, String versionName) {
        this.version = version;
        this.versionName = versionName;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName + " (" + version + ")";
    }
}
