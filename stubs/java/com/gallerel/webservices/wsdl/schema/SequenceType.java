/*
 * Stand-in for the maker's WSDL and schema model library: xsd:sequence.
 */
package com.gallerel.webservices.wsdl.schema;

public class SequenceType extends ContainerType {
    public SequenceType() {
        super(SEQUENCE);
    }
}
