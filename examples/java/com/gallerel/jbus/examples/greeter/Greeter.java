package com.gallerel.jbus.examples.greeter;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The service interface of the Greeter port type in examples/greeter.wsdl. */
public interface Greeter extends Remote {

    String greet(String name) throws RemoteException;
}
