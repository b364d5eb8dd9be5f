package com.gallerel.jbus.management;

/**
 * Constants that the Management Plugin needs in order to work.
 */
public class ManagementConstants {

    /**
     * Key that managed resources can request by so that they can obtain
     * a reference to the MbeanServer.
     */
    public final static String MBEAN_SERVER_INTERFACE_NAME = "iona.mbean.server";
}
