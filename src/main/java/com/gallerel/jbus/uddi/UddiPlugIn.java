package com.gallerel.jbus.uddi;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;

/**
 * This registers the jbus handler to be
 * used for retrieving the wsdl.
 */
public class UddiPlugIn extends BusPlugIn {

  public static final String JAVA_PROTOCOL_HANDLER_PKGS = "com.gallerel.jbus";

  public UddiPlugIn(Bus bus) {
    super(bus);
  }

  /** {@inheritDoc} */
  public void busInit() throws BusException {
    registerUddi();
  }

  /** {@inheritDoc} */
  public void busShutdown() throws BusException {
  }

  /**
   * Registers ensures that the uddi urls are properly
   * handled within this VM.
   */
  private void registerUddi() {
    // URL resolves "uddi:" to com.gallerel.jbus.uddi.Handler through this '|'-separated package list.
    // The package is appended only if its text is not already present.
    String existing = System.getProperty("java.protocol.handler.pkgs");
    if(null == existing) {
      existing = JAVA_PROTOCOL_HANDLER_PKGS;
    } else {
      int searchResult = existing.indexOf(JAVA_PROTOCOL_HANDLER_PKGS);
      if(-1 == searchResult) {
        existing = existing + "|" + JAVA_PROTOCOL_HANDLER_PKGS;
      }
    }
    System.setProperty("java.protocol.handler.pkgs", existing);
  }
}
