/*
 * Stand-in for the maker's WSDL and schema model library: xsd:choice.
 */
package com.gallerel.webservices.wsdl.schema;

public class ChoiceType extends ContainerType {
    public ChoiceType() {
        super(CHOICE);
    }
}
