/*
 * Stand-in for the maker's WSDL and schema model library: xsd:restriction: the base type, the facets
 * (enumerations in document order), and for complex content the restricted content model and attributes.
 */
package com.gallerel.webservices.wsdl.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeRestriction extends ExtensionType {
    private final List enumerations = new ArrayList();
    private final Map facets = new HashMap();

    public TypeRestriction() {
        super(RESTRICTION);
    }

    /** The values of the xsd:enumeration facets, as written. */
    public List getEnumerations() {
        return enumerations;
    }

    /** The value of another facet (length, minInclusive, pattern, ...), or null. */
    public String getFacet(String name) {
        return (String) facets.get(name);
    }

    void addFacet(String name, String value) {
        if ("enumeration".equals(name)) {
            enumerations.add(value);
        } else {
            facets.put(name, value);
        }
    }
}
