// Stand-in for the ad back end (config, geo-IP, events, media): a small HTTP server on 127.0.0.1.
// GET serves the files of a folder; in its .json files "{base}" stands for this server's address.
// POST getCountry answers {"dataReturn": ...} with the country of the folder's geoip.json;
// every other POST (initEvent, a tap's tracking link) answers 200.
// Each request is printed on one line: the method, the path and, for a POST, its form field data.
package com.welvolia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsBackend {
    private final HttpServer server;
    private final File folder;

    public AdsBackend(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String data = "";
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (field.startsWith("data=")) {
                    data = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
                }
            }
            System.out.println("backend POST " + path + " data=" + data);
            if (path.endsWith("/getCountry")) {
                body = ("{\"dataReturn\":\"" + country() + "\"}").getBytes(StandardCharsets.UTF_8);
            }
        } else {
            System.out.println("backend GET " + path);
            File file = new File(folder, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                if (file.getName().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String country() throws IOException {
        File geoip = new File(folder, "geoip.json");
        Matcher m = Pattern.compile("\"countryCode\"\\s*:\\s*\"([^\"]*)\"").matcher(geoip.isFile() ? Files.readString(geoip.toPath()) : "");
        return m.find() ? m.group(1) : "";
    }
}
