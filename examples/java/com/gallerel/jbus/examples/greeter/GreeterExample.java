package com.gallerel.jbus.examples.greeter;

import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.servants.SingleInstanceServant;

import java.io.File;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Starts a bus, serves the Greeter service of examples/greeter.wsdl with a GreeterImpl, calls it
 * twice through a client proxy and prints the replies, then shuts the bus down.
 */
public class GreeterExample {

    public static void main(String[] args) throws Exception {
        URL wsdl = new File("examples/greeter.wsdl").toURI().toURL();
        QName service = new QName("http://examples.gallerel.com/greeter", "GreeterService");

        NativeBus bus = NativeBus.initialize(args, null);
        bus.registerServant(new SingleInstanceServant(new GreeterImpl(), wsdl.toString(), bus),
                            service, "GreeterPort");

        Greeter greeter = (Greeter) bus.createClient(wsdl, service, "GreeterPort", Greeter.class);
        System.out.println(greeter.greet("Ada"));
        System.out.println(greeter.greet("Grace"));

        bus.shutdown(true);
    }
}
