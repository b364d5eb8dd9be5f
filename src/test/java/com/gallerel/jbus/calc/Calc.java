package com.gallerel.jbus.calc;

import com.gallerel.webservices.reflect.types.AnyType;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

/** Service interface of the Calc port type in calc.wsdl. */
public interface Calc extends Remote {

    int divide(int a, int b) throws DivisionFault, RemoteException;

    String echo(String text) throws RemoteException;

    void scale(int factor, IntHolder value, StringHolder label) throws RemoteException;

    String stamp(String label, String doc) throws RemoteException;

    void note(String text) throws RemoteException;

    AnyType hold(AnyType value) throws RemoteException;
}
