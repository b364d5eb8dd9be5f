/*
 * Parses a bracketed, comma-separated array position such as "[1,2]" and hands out its indices one
 * at a time, outermost first. Each instance can only be read through once.
 */
package com.gallerel.jbus.types;

import java.util.StringTokenizer;

public class ArrayCoordinate {
    private StringTokenizer coordinates;

    public ArrayCoordinate(String arrayPosition) {
        String array = parse(arrayPosition);
        coordinates = new StringTokenizer(array, ",");          
    }

    public boolean isLastArrayPosition() {
        // True when exactly one index remains, so "[4]" is already at its last position before any
        // call.
        return coordinates.countTokens() == 1;
    }

    public int nextArrayPosition() {
        return Integer.parseInt(coordinates.nextToken());
    }

    private String parse(String arrayPosition) {
        String location = null;

        int start = arrayPosition.indexOf("[");
        int end = arrayPosition.indexOf("]");
        if (start != -1 && end != -1) {
            location = arrayPosition.substring(start + 1, end);
        }

        return location;
    }

}
