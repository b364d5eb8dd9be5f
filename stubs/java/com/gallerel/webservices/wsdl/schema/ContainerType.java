/*
 * Stand-in for the maker's WSDL and schema model library: a model group: xsd:all here, and the base of
 * xsd:sequence and xsd:choice. Its members (elements, groups, model groups, any) are in document order.
 */
package com.gallerel.webservices.wsdl.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContainerType extends Particle {
    private final List members = new ArrayList();

    public ContainerType() {
        this(ALL);
    }

    ContainerType(int type) {
        super(null, type);
    }

    public int getNumberOfSchemaTypes() {
        return members.size();
    }

    public Iterator getSchemaTypes() {
        return members.iterator();
    }

    public void addSchemaType(SchemaType member) {
        members.add(member);
    }
}
