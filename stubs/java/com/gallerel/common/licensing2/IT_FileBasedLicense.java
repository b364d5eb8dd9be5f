/*
 * Stand-in for the maker's licensing library. It fails closed: it reads no key
 * material, accepts no licence file and grants no licence; it only reports a
 * missing file as missing and any other as holding no valid licence.
 */
package com.gallerel.common.licensing2;

import java.io.File;
import java.io.InputStream;

public class IT_FileBasedLicense {

    public IT_FileBasedLicense(String location) throws IT_FileParser.FileNotFoundException {
        if (!new File(location).exists()) {
            throw new IT_FileParser.FileNotFoundException(location);
        }
    }

    public IT_FileBasedLicense(InputStream in, String name) {
    }

    public IT_LocalLicense[] acquire_licenses(String product, String component, short majorVersion,
                                              short minorVersion, int count,
                                              IT_FileBasedLicenseMessage context) {
        context.level = IT_FileBasedLicenseMessage.Error;
        context.message = "No valid license found for " + product + " " + component
            + ": this build has no licensing service";
        return new IT_LocalLicense[0];
    }
}
