/*
 * Stand-in for the maker's WSDL and schema model library: xsd:complexType, with its content (getKind())
 * and its own attributes.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.util.W3CConstants;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComplexType extends ModelGroupHolderType {
    private final List attributes = new ArrayList();
    private boolean isAbstract;
    private boolean mixed;

    public ComplexType(QName name) {
        super(name, COMPLEX_TYPE);
    }

    /** An anonymous holder of a model group: its kind is the group, its parent the group's parent. */
    public static ComplexType holding(QName name, SchemaType modelGroup) {
        ComplexType holder = new ComplexType(name);
        holder.setKindTypeOnly(modelGroup);
        return holder;
    }

    public void setKind(SequenceType sequence) {
        setKindType(sequence);
    }

    /** The attributes declared on the type itself (Attribute, Any for anyAttribute). */
    public Iterator getAttributeList() {
        return attributes.iterator();
    }

    void addAttribute(SchemaType attribute) {
        attributes.add(attribute);
        attribute.setParent(this);
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isMixed() {
        return mixed;
    }

    void setFlags(boolean isAbstract, boolean mixed) {
        this.isAbstract = isAbstract;
        this.mixed = mixed;
    }

    /** True for a SOAP-encoded array: complex content restricting soapenc:Array. */
    public boolean isSoapEncodedArray() {
        ComplexContentType content = getKindAsComplexContent();
        if (content == null || !(content.getKind() instanceof TypeRestriction)) {
            return false;
        }
        SchemaType base = ((TypeRestriction) content.getKind()).getBase();
        return base != null && W3CConstants.NT_SOAP_ENC_ARRAY.equals(base.getQName());
    }
}
