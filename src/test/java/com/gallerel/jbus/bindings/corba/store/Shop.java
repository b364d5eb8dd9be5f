package com.gallerel.jbus.bindings.corba.store;

import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.rpc.holders.ByteArrayHolder;
import javax.xml.rpc.holders.ByteHolder;
import javax.xml.rpc.holders.CalendarHolder;
import javax.xml.rpc.holders.StringHolder;

/** Service interface of the Shop port type in shop.wsdl. */
public interface Shop extends Remote {

    Order reorder(Order order, Counts counts) throws Refused, RemoteException;

    Pick choose(Pick pick, String note) throws RemoteException;

    BigDecimal total(BigDecimal unit, Size size) throws RemoteException;

    int label(int number, StringHolder text) throws RemoteException;

    String stamp(CalendarHolder at, long count, int width, short shade, ByteHolder mark, ByteArrayHolder data) throws RemoteException;
}
