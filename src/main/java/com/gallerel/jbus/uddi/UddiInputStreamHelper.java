package com.gallerel.jbus.uddi;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.util.NativeUddiUtil;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper class used for locating a WSDL using
 * the UDDI specification.  It is used to help delegate
 * out the look up to the native binding.
 */
public class UddiInputStreamHelper {

  /**
   * Upper bound on how many addresses the native lookup is asked to return.
   */
  public static final int MAX_ROWS = 100;

  /**
   * Translate the URL into a remote URL where the WSDL is actually stored.
   *
   * @param possibleUddiURL the UDDI pseudo URL pointing at the WSDL
   *
   * @return a valid URL where the WSDL resides
   */
  public static String getTranslatedURL(URL possibleUddiURL)
  throws IOException {
    // to only be invoked on a URL with a proper UDDI location

    String[] urls;
    // Bus failures are rethrown as IOException, as URL callers expect. Only the message is carried
    // over.
    try {
	  // the location of uddi to use is taken from the uddi pseudo url
	  String location = possibleUddiURL.getPath();
	  // looks up the tmodel if specified
	  Map filters = parseQueryAttributes(possibleUddiURL.getQuery());
	  // Never null here, because parseQueryAttributes throws IllegalArgumentException for a null
	  // query or a missing tmodelname.
	  String tModel = (String)filters.get("tmodelname");
	  
      urls = NativeUddiUtil.look_up(NativeBus.getLastBus().getCppBusPtr(), 
                                    location, 
                                    tModel, 
                                    MAX_ROWS);
    } catch (BusException e) {
      throw new IOException(e.getMessage());
    }

    // only handle the normal case so error in all alternatives
    if(0 == urls.length)
      throw new IOException("Can not locate WSDL using URL: " + possibleUddiURL);
    
    // for now simply take the first url if more than one is returned
    return urls[0];
  }

  /**
   * Parses the query attributes used to locate the WSDL in UDDI.
   *
   * @param query this is the clean query from the URL
   *
   * @return the map with the parsed query items
   */
  public static Map parseQueryAttributes(String query) {
    // Both rejections throw the unchecked IllegalArgumentException, not IOException.
    if(null == query)
      throw new IllegalArgumentException("No query");

    Map retVal = parseQuery(query);

    // check the components of query needed to make the call
    String tmodelName = (String)retVal.get("tmodelname");
    if(null == tmodelName) 
	  throw new IllegalArgumentException("Invalid query, no tmodelname: " + query);

    return retVal;
  }

  /**
   * Parses the query into a simple map, will not perform copious 
   * validation required to fully support URL query parameters.
   *
   * @param query the query
   *
   * @return the map of key to values for the parts of the query
   */
  private static Map parseQuery(String query) {
    // Items that do not split into exactly two parts are dropped, so "a=b=c", "a" and "a=" add
    // nothing. A repeated key keeps its last value, and no URL decoding is done.
    Map retVal = new HashMap();

    String[] items = query.split("&");
    for(int i = 0; i < items.length; ++i) {
      String[] pieces = items[i].split("=");

      // this is ill formed so ignore this pair
      if(pieces.length != 2)
        continue;

      // only record properly formed keys and values
      retVal.put(pieces[0], pieces[1]);
    }

    return retVal;
  }

}
