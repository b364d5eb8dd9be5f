/*
 * Stand-in for the maker's WSDL and schema model library: xsd:attribute (a reference carries the global one's
 * declaration); for soapenc:arrayType, the array's item type and rank from wsdl:arrayType.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;

public class Attribute extends SchemaType {
    private SchemaType def;
    private String use = "optional";
    private String fixedValue;
    private String defaultValue;
    private boolean qualified;
    private SchemaType arrayType;
    private int arrayDimensions;

    public Attribute(QName name) {
        super(name, ATTRIBUTE);
    }

    /** The attribute's simple type. */
    public SchemaType getDef() {
        return def;
    }

    void setDef(SchemaType def) {
        this.def = def;
    }

    /** "optional" (the default), "required" or "prohibited". */
    public Object getUse() {
        return use;
    }

    public Object getFixedValue() {
        return fixedValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isQualified() {
        return qualified;
    }

    void setValues(String use, String fixedValue, String defaultValue, boolean qualified) {
        this.use = use == null ? "optional" : use;
        this.fixedValue = fixedValue;
        this.defaultValue = defaultValue;
        this.qualified = qualified;
    }

    public SchemaType getArrayType() {
        return arrayType;
    }

    /** The rank of the array: xsd:string[] is 1, xsd:string[,] and xsd:string[][] are 2. */
    public int getArrayDimensions() {
        return arrayDimensions;
    }

    void setArray(SchemaType arrayType, int arrayDimensions) {
        this.arrayType = arrayType;
        this.arrayDimensions = arrayDimensions;
    }
}
