/*
 * Describes which apps a license covers: a type, description, platform, version, allowed package
 * names and manufacturer IDs. Two factories build fixed licenses of the two forced types. The
 * chained setters fill in the rest, and toString prints every field.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BSLicense {

    enum BSLicenseType {
        LICENSE_TYPE_NORMAL,
        LICENSE_TYPE_FORCE_TONGLIAN,
        LICENSE_TYPE_FORCE_BHSDK
    };

    private String description;
    /**
     * No setter changes this, so a license built with new and setters stays LICENSE_TYPE_NORMAL;
     * only the factories set the forced types.
     */
    private BSLicenseType licenseType = BSLicenseType.LICENSE_TYPE_NORMAL;
    private String platform;
    private int licenseVersion;
    /**
     * These two lists stay null until a factory or setter fills them, and toString needs both to
     * be non-null.
     */
    private List<String> packageNames;
    private List<Integer> manufacturerIDs;

    /**
     * Builds the forced license with one package name and manufacturer IDs 9 and 65535.
     */
    static BSLicense createWalletAppLicense() {
        BSLicense walletLicense = new BSLicense();
        walletLicense.licenseType = BSLicenseType.LICENSE_TYPE_FORCE_TONGLIAN;
        walletLicense.description = "PartnerPay SDK license";
        walletLicense.platform = "Android";
        walletLicense.licenseVersion = 1;
        walletLicense.packageNames = new ArrayList<>();
        walletLicense.packageNames.add("com.allinpay.tonglianqianbao");
        walletLicense.manufacturerIDs = new ArrayList<>();
        walletLicense.manufacturerIDs.add(9);
        walletLicense.manufacturerIDs.add(65535);
        return walletLicense;
    }

    /**
     * The manufacturer list is empty rather than null, so toString still works and prints "{}".
     */
    static BSLicense createBhsdkLicense() {
        BSLicense bhsdkLicense = new BSLicense();
        bhsdkLicense.licenseType = BSLicenseType.LICENSE_TYPE_FORCE_BHSDK;
        bhsdkLicense.description = "BHSDK license";
        bhsdkLicense.platform = "Android";
        bhsdkLicense.licenseVersion = 1;
        bhsdkLicense.packageNames = new ArrayList<>();
        bhsdkLicense.packageNames.add("com.caltevan.bhsdk");
        bhsdkLicense.manufacturerIDs = new ArrayList<>();
        return bhsdkLicense;
    }

    BSLicense setDescription(String description) {
        this.description = description;
        return this;
    }

    BSLicense setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    BSLicense setLicenseVersion(int licenseVersion) {
        this.licenseVersion = licenseVersion;
        return this;
    }

    BSLicense setPackageNames(List<String> packageNames) {
        // The given list is stored itself, not copied, so later changes by the caller show
        // through.
        this.packageNames = packageNames;
        return this;
    }

    BSLicense setManufacturerIDs(List<Integer> manufacturerIDs) {
        this.manufacturerIDs = manufacturerIDs;
        return this;
    }

    String getDescription() {
        return description;
    }

    String getPlatform() {
        return platform;
    }

    int getLicenseVersion() {
        return licenseVersion;
    }

    List<String> getPackageNames() {
        return packageNames;
    }

    List<Integer> getManufacturerIDs() {
        return manufacturerIDs;
    }

    BSLicenseType getLicenseType() {
        return this.licenseType;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\t[description]:" + description);
        sb.append("\t[licenseType]:" + licenseType.name());
        sb.append("\t[platform]:" + platform);
        sb.append("\t[licenseVersion]:" + licenseVersion);
        sb.append("\t[packageNames]:{");
        // Every entry is followed by a comma, so two names print as {a,b,}.
        Iterator iterator = packageNames.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next() + ",");
        }
        sb.append("}");
        sb.append("\t[manufacturerIDs]:{");
        iterator = manufacturerIDs.iterator();
        while (iterator.hasNext()) {
            // Items come from a raw Iterator, hence the cast back to Integer.
            sb.append(((Integer) iterator.next()).intValue() + ",");
        }
        sb.append("}");
        return sb.toString();
    }
}
