/*
 * Stand-in for a UDDI registry, the server that the bus runtime's UDDI lookup
 * (NativeUddiUtil.native_look_up) asks for the WSDL addresses of a tModel. A
 * tiny HTTP server on 127.0.0.1; its entries come from a plain file, one
 * "<tModel name>=<WSDL URL>" a line (a tModel may have several lines, '#'
 * starts a comment). A GET on any path with the query
 * "tmodelname=<name>&maxrows=<n>" answers the WSDL URLs of that tModel, one a
 * line, at most n.
 * Usage: java com.gallerel.jbus.util.UddiRegistry <entries file> <port>
 */
package com.gallerel.jbus.util;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UddiRegistry {

    public static void main(String[] args) throws IOException {
        List<String[]> entries = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            int split = line.indexOf('=');
            if (split > 0 && !line.trim().startsWith("#")) {
                entries.add(new String[] {line.substring(0, split).trim(), line.substring(split + 1).trim()});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String item : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] pieces = item.split("=", 2);
                if (pieces.length == 2) {
                    query.put(pieces[0], URLDecoder.decode(pieces[1], StandardCharsets.UTF_8));
                }
            }
            int maxRows = Integer.parseInt(query.getOrDefault("maxrows", String.valueOf(Integer.MAX_VALUE)));
            StringBuilder answer = new StringBuilder();
            for (String[] entry : entries) {
                if (entry[0].equals(query.get("tmodelname")) && maxRows-- > 0) {
                    answer.append(entry[1]).append('\n');
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
