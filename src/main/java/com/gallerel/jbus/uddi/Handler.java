package com.gallerel.jbus.uddi;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Provides protocol handler for the "uddi" protocol.
 * The URL specified will be translated to a binding specific address which will then
 * actually be fetched.  For example: uddi:/path?tmodelname=MyTModel
 * is given to the Handler and it will be transformed into the address
 * returned by the native UDDI lookup.
 */
public class Handler extends URLStreamHandler {

  /**
   * Returns a connection for the URL specified which delegates the actual
   * connection to the underlying native binding.
   *
   * @param url the url specifying the WSDL URL in UDDI
   */
  protected URLConnection openConnection(URL url) throws IOException {
    return new UddiConnection(url);
  }

  /**
   * Parses the URL, taking the path and query from the URL string
   * and validating the query.
   *
   * @param url the URL to parse
   * @param spec the URL string
   * @param start the start of the URL parse
   * @param limit the offset of the parsing context
   */
  protected void parseURL(URL url, String spec, int start, int limit) {
    String protocol = url.getProtocol();
    String auth = url.getAuthority();
    String userInfo = url.getUserInfo();
    String host = url.getHost();
    int port = url.getPort();
    String path = url.getPath();
    String query = url.getQuery();
    String ref = url.getRef();

    // take the query and path directly from the URL string
    if(start < limit) {
      // For "uddi:/path?tmodelname=MyTModel" with protocol "uddi", path becomes "/path" and query
      // becomes "tmodelname=MyTModel".
      int queryStart = spec.indexOf('?');
      if(queryStart != -1 && queryStart < limit) {
        query = spec.substring(queryStart + 1, limit);
        path = spec.substring(protocol.length() + 1,  queryStart);
      }
    }

    // Avoids a possible NPE if the path isn't set for some reason
    if (path == null)
      path = "";
    
    // ensures error will happen if this is improperly specified
    UddiInputStreamHelper.parseQueryAttributes(query);

    // Reached only when the query holds a tmodelname. Every other part keeps the value the URL
    // already had.
    setURL(url, protocol, host, port, auth, userInfo, path, query, ref);
  }

}
