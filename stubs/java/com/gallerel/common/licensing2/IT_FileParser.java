/*
 * Stand-in for the maker's licensing library (fails closed): only the exception
 * for a licence file that cannot be found.
 */
package com.gallerel.common.licensing2;

public class IT_FileParser {

    public static class FileNotFoundException extends Exception {
        public FileNotFoundException(String message) {
            super(message);
        }
    }
}
