/*
 * Serves every HTTP request through one synchronized handler, so calls never interleave. The
 * handler takes the last path segment as the call name, splits the "details" string on "|"
 * (keeping trailing empty fields) as arguments, and answers JSON keyed "<call>Result", a 404 for
 * an unknown call or a 500 carrying the exception text on any failure. Calls other than
 * GetVersion, DriverLogin and SendSMS first look up the first unclosed trip of driver d[0]. That
 * trip's DestComplete flag picks the leg: endTrip on the outbound leg sets DestComplete, a second
 * endTrip closes the trip, and the driver's next trip becomes current. All changes are made in
 * place on the shared data object.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the company's backend (app-server.example, license.example,
 * license.service.example) and its SMS gateway, which can't be had here. It listens on
 * 127.0.0.1:80, where stubs/hosts points those names, and answers each call by the name at the
 * end of its path: a POST of {"rData":{"details":"a|b|c"}} gets {"<Call>Result":"..."}. It works
 * on the drivers, trips and passengers of a data file (stubs/data.json), kept in memory while it
 * runs, and writes the SMS texts that it would send into its outbox.
 */
public class StandInServer implements HttpHandler {
    public final JSONObject data;
    public final List<String> outbox = new ArrayList<>();
    private final HttpServer server;

    public StandInServer(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        int code = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] d = body.isEmpty() ? new String[0]
                    : new JSONObject(body).getJSONObject("rData").getString("details").split("\\|", -1);
            String result = answer(call, d);
            if (result == null) {
                code = 404;
                answer = "no call " + call;
            } else {
                answer = new JSONObject().put(call + "Result", result).toString();
            }
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // "1" done, "0" refused; null for a call that it doesn't know.
    private String answer(String call, String[] d) throws Exception {
        switch (call) {
            case "GetVersion":
                return data.getString("version");
            case "DriverLogin": {
                JSONArray drivers = data.getJSONArray("drivers");
                for (int i = 0; i < drivers.length(); i++) {
                    JSONObject driver = drivers.getJSONObject(i);
                    if (driver.getString("driver_mobno").equals(d[0]) && driver.getString("password").equals(d[1])) {
                        return String.valueOf(driver.getInt("DriverId"));
                    }
                }
                return "0";
            }
            case "SendSMS":
                return sendSms(d);
            default:
        }
        JSONObject trip = openTrip(Integer.parseInt(d[0]));
        switch (call) {
            case "getPassangerData":
                return trip == null ? "[]" : rows(trip).toString();
            case "StartTrip":
                if (trip == null) {
                    return "0";
                }
                trip.put(d[3].equals("Y") ? "SaharaStart" : "TripStart", "Y");
                return "1";
            case "PassangerStatus": {
                JSONObject passenger = trip == null ? null : passenger(trip, d[9], d[10]);
                if (passenger == null) {
                    return "0";
                }
                passenger.put(returnLeg(trip) ? "DropStatus" : "PickStatus", d[2]);
                return "1";
            }
            case "endTrip":
                if (trip == null) {
                    return "0";
                }
                if (returnLeg(trip)) {
                    trip.put("closed", true);
                } else {
                    trip.put("DestComplete", "Y");
                }
                return "1";
            default:
                return null;
        }
    }

    private static boolean returnLeg(JSONObject trip) throws Exception {
        return trip.getString("DestComplete").equals("Y");
    }

    private JSONObject openTrip(int driverId) throws Exception {
        JSONArray trips = data.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getInt("DriverId") == driverId && !trip.optBoolean("closed")) {
                return trip;
            }
        }
        return null;
    }

    private static JSONObject passenger(JSONObject trip, String detAuto, String detId) throws Exception {
        JSONArray passengers = trip.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject passenger = passengers.getJSONObject(i);
            if (String.valueOf(passenger.getInt("detAuto")).equals(detAuto)
                    && String.valueOf(passenger.getInt("detId")).equals(detId)) {
                return passenger;
            }
        }
        return null;
    }

    private JSONObject driver(int driverId) throws Exception {
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getInt("DriverId") == driverId) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    // One row a passenger of the current leg: outbound rows of Type "P", return rows of Type
    // "M", each with the trip's and the driver's keys.
    private JSONArray rows(JSONObject trip) throws Exception {
        JSONObject driver = driver(trip.getInt("DriverId"));
        String type = returnLeg(trip) ? "M" : "P";
        JSONArray rows = new JSONArray();
        JSONArray passengers = trip.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject passenger = passengers.getJSONObject(i);
            if (passenger.getString("Type").equals(type)) {
                JSONObject row = new JSONObject(passenger.toString());
                copy(trip, row);
                row.put("driver_name", driver.getString("driver_name"));
                row.put("driver_mobno", driver.getString("driver_mobno"));
                rows.put(row);
            }
        }
        return rows;
    }

    private static void copy(JSONObject from, JSONObject to) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("passengers")) {
                to.put(key, from.get(key));
            }
        }
    }

    // details: mobno|location|driver|driver mobno|vehicle|vehicle no
    private String sendSms(String[] d) throws Exception {
        JSONArray trips = data.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONArray passengers = trips.getJSONObject(i).getJSONArray("passengers");
            for (int j = 0; j < passengers.length(); j++) {
                JSONObject passenger = passengers.getJSONObject(j);
                if (!trips.getJSONObject(i).optBoolean("closed") && passenger.getString("MobNo").equals(d[0])) {
                    String text = d[0] + ": Dear " + passenger.getString("First_Name") + ", your cab " + d[4] + " " + d[5]
                            + " with driver " + d[2] + " (" + d[3] + ") is on its way, now at " + d[1] + ".";
                    outbox.add(text);
                    System.out.println("SMS outbox: " + text);
                    return "1";
                }
            }
        }
        return "0";
    }
}
