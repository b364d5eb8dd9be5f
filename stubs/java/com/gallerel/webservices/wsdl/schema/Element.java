/*
 * Stand-in for the maker's WSDL and schema model library: xsd:element, global or local; a reference to a
 * global element carries the occurrence of the reference and the rest of the global one.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Element extends Particle {
    private SchemaType def;
    private QName typeName;
    private boolean nullable;
    private boolean isAbstract;
    private boolean qualified = true;
    private String defaultValue;
    private String fixedValue;
    private String finalValue;
    private QName substitutionGroup;
    private List substitutes = new ArrayList();

    public Element(QName name) {
        super(name, ELEMENT);
    }

    /** The element's type: declared, anonymous, or xsd:anyType when none is given. */
    public SchemaType getDef() {
        return def;
    }

    public void setDef(SchemaType def) {
        this.def = def;
    }

    /** The name of the declared type; null for an anonymous one. */
    public QName getTypeName() {
        return typeName;
    }

    public void setTypeName(QName typeName, boolean resolved) {
        this.typeName = typeName;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    /** False for a local element of an unqualified form: it is written with no namespace. */
    public boolean isQualified() {
        return qualified;
    }

    void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    public QName getUnQualifiedQName() {
        return new QName("", getQName().getLocalPart());
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }

    public String getFinal() {
        return finalValue;
    }

    public void setFinal(String finalValue) {
        this.finalValue = finalValue;
    }

    /** The head of the substitution group this element belongs to, or null. */
    public QName getSubstitutionGroup() {
        return substitutionGroup;
    }

    public void setSubstitutionGroup(QName substitutionGroup) {
        this.substitutionGroup = substitutionGroup;
    }

    /** The global elements that may stand for this one (directly or through others), head left out. */
    public Iterator getSubstituteElements() {
        return substitutes.iterator();
    }

    public boolean hasSubstituteElements() {
        return !substitutes.isEmpty();
    }

    void addSubstitute(Element member) {
        if (member != this && !substitutes.contains(member)) {
            substitutes.add(member);
        }
    }

    /** Makes a reference to this global element take its declaration. */
    void copyTo(Element ref) {
        ref.def = def;
        ref.typeName = typeName;
        ref.nullable = nullable;
        ref.isAbstract = isAbstract;
        ref.qualified = true;
        ref.defaultValue = defaultValue;
        ref.fixedValue = fixedValue;
        ref.finalValue = finalValue;
        ref.substitutionGroup = substitutionGroup;
        ref.substitutes = substitutes;
    }
}
