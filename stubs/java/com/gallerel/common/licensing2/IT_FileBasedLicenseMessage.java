/*
 * Stand-in for the maker's licensing library (fails closed): a chain of
 * messages that a licence check reports.
 */
package com.gallerel.common.licensing2;

public class IT_FileBasedLicenseMessage {

    public static final int Warning = 1;
    public static final int Error = 2;

    public int level;
    public String message;
    public IT_FileBasedLicenseMessage next;
}
