/*
 * Stand-in for the maker's WSDL and schema model library: corba:binding, the IDL interface a binding stands for.
 */
package com.gallerel.webservices.wsdl.ext.corba;

public class CORBABinding {
    private final String repositoryID;
    private final String[] bases;

    public CORBABinding(String repositoryID, String[] bases) {
        this.repositoryID = repositoryID;
        this.bases = bases;
    }

    public Object getRepositoryID() {
        return repositoryID;
    }

    /** The repository ids of the interfaces it inherits. */
    public String[] getBases() {
        return bases;
    }
}
