/*
 * Stand-in for the bus's C++ runtime: the UDDI lookup native of
 * NativeUddiUtil. As UddiInputStreamHelper calls it, it receives the bus, the
 * inquiry address of the UDDI registry (the path of the uddi: URL), the tModel
 * name and the most addresses wanted, and returns the WSDL addresses that the
 * registry holds for that tModel. The registry is the stand-in UddiRegistry,
 * asked over HTTP.
 */
package com.gallerel.jbus.util;

import com.gallerel.jbus.BusException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class NativeUddiUtilJni {

    static String[] native_look_up(long busHandle, String inquiryLocation, String tModelName, int maxRows)
        throws BusException {
        List<String> urls = new ArrayList<>();
        try {
            URL inquiry = new URL(inquiryLocation + "?tmodelname="
                + URLEncoder.encode(tModelName, StandardCharsets.UTF_8) + "&maxrows=" + maxRows);
            try (BufferedReader in = new BufferedReader(
                     new InputStreamReader(inquiry.openStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (!line.isEmpty()) {
                        urls.add(line);
                    }
                }
            }
        } catch (IOException e) {
            throw new BusException("UDDI lookup at " + inquiryLocation + " failed: " + e, e);
        }
        return urls.toArray(new String[0]);
    }
}
