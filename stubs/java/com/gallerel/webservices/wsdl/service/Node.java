/*
 * Stand-in for the maker's WSDL and schema model library: a node of a WSDL model.
 */
package com.gallerel.webservices.wsdl.service;

public interface Node {
    String SERVICE_NODE = "SERVICE_NODE";
    String BINDING_NODE = "BINDING_NODE";
    String INTERFACE_NODE = "INTERFACE_NODE";
    String MESSAGE_NODE = "MESSAGE_NODE";
    String TYPE_NODE = "TYPE_NODE";
    String CORBA_TYPE_NODE = "CORBA_TYPE_NODE";
    String ENDPOINT_NODE = "ENDPOINT_NODE";
    String OPERATION_NODE = "OPERATION_NODE";
    String PART_NODE = "PART_NODE";
    String EXTENSOR_NODE = "EXTENSOR_NODE";

    String getNodeType();
}
