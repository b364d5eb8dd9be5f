/*
 * Stand-in for the maker's licence server client. It fails closed: every
 * licence asked for is refused.
 */
package com.gallerel.webservices.licensing;

import com.gallerel.common.i18n.ProductException;

public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public void acquireLicense(String product, String feature, short major, short minor)
        throws ProductException {
        throw new ProductException("No valid license for " + product + " " + feature
            + ": this build has no licensing service");
    }
}
