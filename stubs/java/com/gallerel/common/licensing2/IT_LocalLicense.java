/*
 * Stand-in for the maker's licensing library (fails closed): no licence this
 * stand-in gives out is valid.
 */
package com.gallerel.common.licensing2;

public class IT_LocalLicense {

    public boolean is_valid() {
        return false;
    }
}
