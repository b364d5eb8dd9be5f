/*
 * Stand-in for the maker's WSDL and schema model library: xsd:any (and xsd:anyAttribute).
 */
package com.gallerel.webservices.wsdl.schema;

public class Any extends Particle {
    private final String namespaces;
    private final String processContents;
    private final String targetNamespace;

    public Any(String namespaces, String processContents, String targetNamespace) {
        super(null, ANY);
        this.namespaces = namespaces == null ? "##any" : namespaces;
        this.processContents = processContents == null ? "strict" : processContents;
        this.targetNamespace = targetNamespace;
    }

    /** The namespace attribute as written (default ##any). */
    public String getNamespaces() {
        return namespaces;
    }

    /** strict (default), lax or skip. */
    public String getProcessContents() {
        return processContents;
    }

    /** The target namespace of the schema the wildcard is declared in. */
    public String getTargetNamespace() {
        return targetNamespace;
    }
}
