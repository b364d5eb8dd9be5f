package com.gallerel.jbus.uddi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class is responsible for fetching the actual WSDL from the remote
 * end and opening the fetched URL within this protocol support.
 */
public class UddiConnection extends URLConnection {

  /**
   * Creates the connection.
   *
   * @param url the input URL
   */
  public UddiConnection(URL url) {
    super(url);
  }

  /** {@inheritDoc} */
  public synchronized InputStream getInputStream() throws IOException {
    // Each call does a fresh UDDI lookup and streams from the first address it returns, never from
    // this URL itself.
    String wsdlUrl = UddiInputStreamHelper.getTranslatedURL(getURL());
    URL expandedURL = new URL(wsdlUrl);
    return expandedURL.openStream();
  }

  /** {@inheritDoc} */
  public void connect() throws IOException {
    // since we always bypass the connection made by this
    // class there is no action to connect.
  }

}
