/*
 * Stand-in for the maker's common i18n library: the checked exception that
 * product checks such as the licence check raise.
 */
package com.gallerel.common.i18n;

public class ProductException extends Exception {

    public ProductException(String message) {
        super(message);
    }
}
