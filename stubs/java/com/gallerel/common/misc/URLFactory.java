/*
 * Stand-in for the maker's common misc library: makes a URL of a location that
 * may also be a plain file path (unless a protocol handler refused it).
 */
package com.gallerel.common.misc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class URLFactory {

    public static URL createURL(String s) throws MalformedURLException {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            if (e.getCause() != null) {
                throw e;
            }
            return new File(s).toURI().toURL();
        }
    }
}
