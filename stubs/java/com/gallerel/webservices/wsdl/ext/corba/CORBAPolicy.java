/*
 * Stand-in for the maker's WSDL and schema model library: corba:policy, the POA policies of a CORBA port.
 */
package com.gallerel.webservices.wsdl.ext.corba;

public class CORBAPolicy {
    private final String poaname;
    private final String serviceid;
    private final boolean persistent;

    public CORBAPolicy(String poaname, String serviceid, boolean persistent) {
        this.poaname = poaname;
        this.serviceid = serviceid;
        this.persistent = persistent;
    }

    /** The POA name (default "WSORB"). */
    public String getPoaname() {
        return poaname;
    }

    public String getServiceid() {
        return serviceid;
    }

    public boolean isServiceidSpecified() {
        return serviceid != null;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
