// Stand-in for the outside weather and places servers (not reachable here): one local HTTP server answering from data files.
package com.ixmevex.animatedwidgets;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * One small local HTTP server that answers for the outside servers the app calls (World Weather
 * Online weather.ashx, met.no locationforecastlts/1.3 and sunrise/1.1,
 * OpenWeatherMap data/2.5/find and data/2.5/weather, Google Places autocomplete and details) in the
 * form the app's parsers read, from data files: a places file (places.csv: name, country code,
 * country name, lat, lon) and one hourly weather file per place (NAME.csv, hour 0 = the current
 * hour) in the directory named by the system property "standin.data" (default stubs/weather-data).
 * A forecast is the nearest place's hours from now, a day is those hours summarised, sunrise and
 * sunset are computed from lat/lon/date, search matches place names, details and reverse lookups
 * give the place by reference or the nearest place. Hosts listed in "standin.unavailable"
 * (comma separated) get HTTP 503. {@link #start()} binds 127.0.0.1 on a free port and points the
 * app at it: http.proxyHost/http.proxyPort for the http:// APIs, "places.api.url" for Places.
 */
public final class WeatherStandInServer {

    private static HttpServer server;

    /** condition word of the weather files: WWO code, WWO text, met.no symbol, OpenWeatherMap group */
    private static final Map<String, String[]> CONDITIONS = new HashMap<>();

    static {
        String[][] table = {
                {"clear", "113", "Clear", "1", "Clear"}, {"fair", "116", "Partly cloudy", "2", "Clouds"},
                {"partly-cloudy", "116", "Partly cloudy", "3", "Clouds"}, {"cloudy", "119", "Cloudy", "4", "Clouds"},
                {"overcast", "122", "Overcast", "4", "Clouds"}, {"fog", "248", "Fog", "15", "Fog"},
                {"drizzle", "266", "Light drizzle", "46", "Drizzle"}, {"showers", "353", "Light rain shower", "5", "Rain"},
                {"light-rain", "296", "Light rain", "9", "Rain"}, {"rain", "302", "Moderate rain", "9", "Rain"},
                {"heavy-rain", "308", "Heavy rain", "10", "Rain"}, {"sleet", "317", "Light sleet", "12", "Snow"},
                {"light-snow", "326", "Light snow", "8", "Snow"}, {"snow", "332", "Moderate snow", "13", "Snow"},
                {"heavy-snow", "338", "Heavy snow", "50", "Snow"},
                {"thunder", "389", "Moderate or heavy rain with thunder", "11", "Thunderstorm"}};
        for (String[] row : table) {
            CONDITIONS.put(row[0], Arrays.copyOfRange(row, 1, row.length));
        }
    }

    private static final class Place {
        String name, code, country;
        double lat, lon;
    }

    /** One row of a weather file: the hour [start, start + 1 h). */
    private static final class Hour {
        long start;
        String condition;
        double temp, feels, humidity, pressure, precip, windKmph, windDeg, cloud, visibilityKm, uvIndex;
    }

    /** Starts the server once (later calls return its port) and points the app at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "weather-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", WeatherStandInServer::handle);
            server.start();
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("places.api.url", "http://127.0.0.1:" + port + "/maps/api/place");
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
                : exchange.getRequestHeaders().getFirst("Host");
        try {
            // No API key or other credential in the query is checked, whereas the real services
            // refuse requests that lack a valid key.
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (Arrays.asList(System.getProperty("standin.unavailable", "").split(",")).contains(host)) {
                status = 503;
                body = "Service unavailable";
            } else if (path.endsWith("/weather.ashx")) {
                body = wwo(query);
            } else if (path.startsWith("/weatherapi/locationforecastlts/")) {
                body = metNoForecast(query);
            } else if (path.startsWith("/weatherapi/sunrise/")) {
                body = metNoSunrise(query);
            } else if (path.equals("/data/2.5/find")) {
                body = owmFind(query);
            } else if (path.equals("/data/2.5/weather")) {
                body = owmWeather(query);
            } else if (path.endsWith("/place/autocomplete/json")) {
                body = placesAutocomplete(query);
            } else if (path.endsWith("/place/details/json")) {
                body = placesDetails(query);
            } else {
                status = 404;
                body = "Not found: " + path;
            }
        } catch (RuntimeException | IOException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** met.no joins its parameters with ';', the others with '&'. */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("[&;]")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    // ---- data ----

    private static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/weather-data"));
    }

    private static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] cells = line.split(",");
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = cells[i].trim();
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    private static List<Place> places() throws IOException {
        List<Place> places = new ArrayList<>();
        for (String[] row : rows(new File(dataDir(), "places.csv"))) {
            Place place = new Place();
            place.name = row[0];
            place.code = row[1];
            place.country = row[2];
            place.lat = Double.parseDouble(row[3]);
            place.lon = Double.parseDouble(row[4]);
            places.add(place);
        }
        return places;
    }

    /**
     * Any coordinates get the nearest listed place however far off, and replies carry that place's
     * own lat/lon; the real services answer for the point asked.
     */
    private static Place nearest(double lat, double lon) throws IOException {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places()) {
            double dLat = Math.toRadians(place.lat - lat);
            double dLon = Math.toRadians(place.lon - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(place.lat)) * Math.pow(Math.sin(dLon / 2), 2);
            if (a < bestDistance) {
                bestDistance = a;
                best = place;
            }
        }
        if (best == null) {
            throw new IllegalStateException("no places in " + dataDir());
        }
        return best;
    }

    /** The place's hours from the current hour on. */
    private static List<Hour> hours(Place place) throws IOException {
        long now = System.currentTimeMillis();
        long currentHour = now - now % 3600000L;
        List<Hour> hours = new ArrayList<>();
        for (String[] row : rows(new File(dataDir(), place.name + ".csv"))) {
            if (!row[0].matches("\\d+")) {
                continue; // the header
            }
            Hour hour = new Hour();
            hour.start = currentHour + Long.parseLong(row[0]) * 3600000L;
            hour.condition = row[1];
            if (!CONDITIONS.containsKey(hour.condition)) {
                throw new IllegalArgumentException("unknown condition " + hour.condition + "; known: " + CONDITIONS.keySet());
            }
            double[] values = new double[10];
            for (int i = 0; i < values.length; i++) {
                values[i] = Double.parseDouble(row[i + 2]);
            }
            hour.temp = values[0];
            hour.feels = values[1];
            hour.humidity = values[2];
            hour.pressure = values[3];
            hour.precip = values[4];
            hour.windKmph = values[5];
            hour.windDeg = values[6];
            hour.cloud = values[7];
            hour.visibilityKm = values[8];
            hour.uvIndex = values[9];
            hours.add(hour);
        }
        if (hours.isEmpty()) {
            throw new IllegalStateException("no hours for " + place.name);
        }
        return hours;
    }

    // ---- sun ----

    /** Sunrise and sunset (UTC epoch ms) of a date at a place, by the sunrise equation. */
    private static long[] sun(String date, double lat, double lon) {
        long day = java.time.LocalDate.parse(date).toEpochDay() - 10957; // days since 2000-01-01
        double meanNoon = day - lon / 360.0;
        double anomaly = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360);
        double center = 1.9148 * Math.sin(anomaly) + 0.02 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
        double ecliptic = Math.toRadians((Math.toDegrees(anomaly) + center + 180 + 102.9372) % 360);
        double transit = 2451545.0 + meanNoon + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * ecliptic);
        double declination = Math.asin(Math.sin(ecliptic) * Math.sin(Math.toRadians(23.44)));
        double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(Math.toRadians(lat)) * Math.sin(declination))
                / (Math.cos(Math.toRadians(lat)) * Math.cos(declination));
        // Because the cosine is clamped, polar night gives rise equal to set at the transit (hour
        // angle 0). Polar day gives rise and set 12 hours either side of it. In both cases met.no
        // marks never_rise or never_set instead.
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
        return new long[]{julianToMillis(transit - hourAngle / 360), julianToMillis(transit + hourAngle / 360)};
    }

    private static long julianToMillis(double julian) {
        return Math.round((julian - 2440587.5) * 86400000.0);
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String compass(double degrees) {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return points[(int) Math.round(((degrees % 360) + 360) % 360 / 22.5) % 16];
    }

    private static String q(Object text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String num(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---- World Weather Online ----

    private static String wwo(Map<String, String> query) throws IOException {
        String[] latLon = query.get("q").split(",");
        Place place = nearest(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        List<Hour> hours = hours(place);
        int days = Integer.parseInt(query.getOrDefault("num_of_days", "7"));
        // The UTC offset is longitude/15 rounded to whole hours, with no real time zone or
        // daylight saving, unlike World Weather Online. For example, lon 10.75 gives 0.72, which
        // rounds to +1.
        double utcOffset = Math.round(place.lon / 15.0);
        long offset = (long) (utcOffset * 3600000L);
        Hour now = hours.get(0);

        StringBuilder json = new StringBuilder("{\"data\":{\"current_condition\":[{");
        json.append("\"observation_time\":").append(q(format("hh:mm a", System.currentTimeMillis())));
        appendHourFields(json, now, "temp_C");
        json.append(",\"visibility\":").append(q(num(now.visibilityKm)));
        // region is always empty here, though World Weather Online fills it.
        json.append("}],\"nearest_area\":[{\"areaName\":[{\"value\":").append(q(place.name))
                .append("}],\"country\":[{\"value\":").append(q(place.country))
                .append("}],\"region\":[{\"value\":\"\"}],\"latitude\":").append(q(place.lat))
                .append(",\"longitude\":").append(q(place.lon)).append("}],\"weather\":[");

        // one block per local date, from today, holding the hours of that date
        List<String> dates = new ArrayList<>();
        Map<String, List<Hour>> hoursOfDate = new HashMap<>();
        for (Hour hour : hours) {
            String date = format("yyyy-MM-dd", hour.start + offset);
            if (!hoursOfDate.containsKey(date)) {
                if (dates.size() == days) {
                    break;
                }
                dates.add(date);
                hoursOfDate.put(date, new ArrayList<>());
            }
            hoursOfDate.get(date).add(hour);
        }
        for (String date : dates) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            double uvIndex = 0;
            for (Hour hour : hoursOfDate.get(date)) {
                min = Math.min(min, hour.temp);
                max = Math.max(max, hour.temp);
                uvIndex = Math.max(uvIndex, hour.uvIndex);
            }
            long[] sun = sun(date, place.lat, place.lon);
            // moonrise and moonset are sent empty, unlike World Weather Online, which gives times.
            json.append(date.equals(dates.get(0)) ? "{" : ",{").append("\"date\":").append(q(date))
                    .append(",\"mintempC\":").append(q(num(Math.round(min)))).append(",\"maxtempC\":")
                    .append(q(num(Math.round(max)))).append(",\"uvIndex\":").append(q(num(uvIndex)))
                    .append(",\"astronomy\":[{\"sunrise\":")
                    .append(q(format("hh:mm a", sun[0] + offset))).append(",\"sunset\":")
                    .append(q(format("hh:mm a", sun[1] + offset))).append(",\"moonrise\":\"\",\"moonset\":\"\"}],\"hourly\":[");
            String separator = "";
            for (Hour hour : hoursOfDate.get(date)) {
                long end = hour.start + 3600000L;
                json.append(separator).append("{\"time\":").append(q(Integer.parseInt(format("HHmm", hour.start + offset))))
                        .append(",\"UTCdate\":").append(q(format("yyyy-MM-dd", end)))
                        .append(",\"UTCtime\":").append(q(Integer.parseInt(format("HHmm", end))));
                appendHourFields(json, hour, "tempC");
                json.append("}");
                separator = ",";
            }
            json.append("]}");
        }
        json.append("],\"time_zone\":[{\"localtime\":").append(q(format("yyyy-MM-dd HH:mm", System.currentTimeMillis() + offset)))
                .append(",\"utcOffset\":").append(q(utcOffset)).append("}]}}");
        return json.toString();
    }

    private static void appendHourFields(StringBuilder json, Hour hour, String tempName) {
        String[] condition = CONDITIONS.get(hour.condition);
        json.append(",\"").append(tempName).append("\":").append(q(num(hour.temp)))
                .append(",\"FeelsLikeC\":").append(q(num(hour.feels)))
                .append(",\"humidity\":").append(q(num(hour.humidity)))
                .append(",\"pressure\":").append(q(num(hour.pressure)))
                .append(",\"precipMM\":").append(q(num(hour.precip)))
                .append(",\"windspeedKmph\":").append(q(num(hour.windKmph)))
                .append(",\"windspeedMiles\":").append(q(Math.round(hour.windKmph * 0.621371)))
                .append(",\"winddirDegree\":").append(q(num(hour.windDeg)))
                .append(",\"winddir16Point\":").append(q(compass(hour.windDeg)))
                .append(",\"cloudcover\":").append(q(num(hour.cloud)))
                .append(",\"weatherCode\":").append(q(condition[0]))
                .append(",\"weatherDesc\":[{\"value\":").append(q(condition[1])).append("}]");
    }

    // ---- met.no ----

    private static String metNoForecast(Map<String, String> query) throws IOException {
        Place place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        String location = "<location latitude=\"" + place.lat + "\" longitude=\"" + place.lon + "\">";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata created=\"")
                .append(format("yyyy-MM-dd'T'HH:mm:ss'Z'", System.currentTimeMillis()))
                .append("\"><product class=\"pointData\">");
        for (Hour hour : hours(place)) {
            String from = format("yyyy-MM-dd'T'HH:mm:ss'Z'", hour.start);
            String to = format("yyyy-MM-dd'T'HH:mm:ss'Z'", hour.start + 3600000L);
            // the values at the end of the hour, then the hour's precipitation and symbol
            xml.append("<time datatype=\"forecast\" from=\"").append(to).append("\" to=\"").append(to).append("\">")
                    .append(location).append("<temperature id=\"TTT\" unit=\"celsius\" value=\"").append(num(hour.temp))
                    .append("\"/><windDirection id=\"dd\" deg=\"").append(num(hour.windDeg)).append("\" name=\"")
                    .append(compass(hour.windDeg)).append("\"/><windSpeed id=\"ff\" mps=\"")
                    .append(Math.round(hour.windKmph / 3.6 * 10) / 10.0).append("\"/><humidity value=\"")
                    .append(num(hour.humidity)).append("\" unit=\"percent\"/><pressure id=\"pr\" unit=\"hPa\" value=\"")
                    .append(num(hour.pressure)).append("\"/><cloudiness id=\"NN\" percent=\"").append(num(hour.cloud))
                    .append("\"/></location></time>");
            // Only one-hour precipitation periods are written, and the symbol id is the data
            // file's condition word. met.no also gives longer periods and uses its own symbol
            // names.
            xml.append("<time datatype=\"forecast\" from=\"").append(from).append("\" to=\"").append(to).append("\">")
                    .append(location).append("<precipitation unit=\"mm\" value=\"").append(num(hour.precip))
                    .append("\"/><symbol id=\"").append(hour.condition).append("\" number=\"")
                    .append(CONDITIONS.get(hour.condition)[2]).append("\"/></location></time>");
        }
        return xml.append("</product></weatherdata>").toString();
    }

    private static String metNoSunrise(Map<String, String> query) {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        String date = query.get("date");
        long[] sun = sun(date, lat, lon);
        // Only sun rise and set are returned; met.no's sunrise reply also carries moon, noon and
        // twilight data.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<astrodata><time date=\"" + date + "\"><location latitude=\""
                + lat + "\" longitude=\"" + lon + "\"><sun rise=\"" + format("yyyy-MM-dd'T'HH:mm:ss'Z'", sun[0])
                + "\" set=\"" + format("yyyy-MM-dd'T'HH:mm:ss'Z'", sun[1]) + "\"/></location></time></astrodata>";
    }

    // ---- OpenWeatherMap ----

    private static String owmPlace(Place place) {
        return "\"name\":" + q(place.name) + ",\"sys\":{\"country\":" + q(place.code) + "},\"coord\":{\"lat\":"
                + place.lat + ",\"lon\":" + place.lon + "}";
    }

    /** q is "name" or "name,country" (country code or name). */
    private static String owmFind(Map<String, String> query) throws IOException {
        // Names must match whole, case-insensitively, and a country part of "null" counts as none;
        // a type=like request for partial matches is not honoured.
        String[] parts = query.getOrDefault("q", "").split(",", 2);
        String country = parts.length > 1 ? parts[1].trim() : "";
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Place place : places()) {
            if (place.name.equalsIgnoreCase(parts[0].trim()) && (country.isEmpty() || country.equals("null")
                    || country.equalsIgnoreCase(place.code) || country.equalsIgnoreCase(place.country))) {
                list.append(count++ == 0 ? "{" : ",{").append(owmPlace(place)).append("}");
            }
        }
        return "{\"message\":\"accurate\",\"cod\":\"200\",\"count\":" + count + ",\"list\":[" + list + "]}";
    }

    private static String owmWeather(Map<String, String> query) throws IOException {
        // Only lat and lon are read, so a q or id query hits parseDouble(null) and gets HTTP 500,
        // while OpenWeatherMap accepts those queries.
        Place place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        Hour now = hours(place).get(0);
        // Without units=imperial, values are Celsius and m/s, while OpenWeatherMap's default is
        // Kelvin.
        boolean imperial = "imperial".equals(query.get("units"));
        String[] condition = CONDITIONS.get(now.condition);
        return "{" + owmPlace(place) + ",\"weather\":[{\"main\":" + q(condition[3]) + ",\"description\":"
                + q(condition[1].toLowerCase(Locale.ENGLISH)) + "}],\"main\":{\"temp\":"
                + num(imperial ? now.temp * 9 / 5 + 32 : now.temp) + ",\"humidity\":" + num(now.humidity)
                + ",\"pressure\":" + num(now.pressure) + "},\"wind\":{\"speed\":"
                + Math.round(now.windKmph / (imperial ? 1.609344 : 3.6) * 10) / 10.0 + ",\"deg\":" + num(now.windDeg)
                + "},\"clouds\":{\"all\":" + num(now.cloud) + "},\"cod\":200}";
    }

    // ---- Google Places ----

    private static String placesAutocomplete(Map<String, String> query) throws IOException {
        String input = query.getOrDefault("input", "").trim().toLowerCase(Locale.ENGLISH);
        StringBuilder predictions = new StringBuilder();
        List<Place> places = places();
        int count = 0;
        for (int i = 0; i < places.size(); i++) {
            Place place = places.get(i);
            String description = place.name + ", " + place.country;
            // Only descriptions that start with the typed text match, so "Norway" finds nothing
            // for "Oslo, Norway", and empty input gives ZERO_RESULTS.
            if (!input.isEmpty() && description.toLowerCase(Locale.ENGLISH).startsWith(input)) {
                // reference and id are just ref- and id- plus the row index in places.csv, which
                // placesDetails reads back. Reordering the file therefore changes what a reference
                // means, whereas Google's references are opaque tokens.
                predictions.append(count++ == 0 ? "{" : ",{").append("\"description\":").append(q(description))
                        .append(",\"reference\":").append(q("ref-" + i)).append(",\"id\":").append(q("id-" + i))
                        .append(",\"types\":[\"locality\",\"political\",\"geocode\"]}");
            }
        }
        return "{\"status\":" + q(count == 0 ? "ZERO_RESULTS" : "OK") + ",\"predictions\":[" + predictions + "]}";
    }

    private static String placesDetails(Map<String, String> query) throws IOException {
        String reference = query.getOrDefault("reference", "");
        List<Place> places = places();
        int index = reference.matches("ref-\\d+") ? Integer.parseInt(reference.substring(4)) : -1;
        if (index < 0 || index >= places.size()) {
            return "{\"status\":\"NOT_FOUND\"}";
        }
        Place place = places.get(index);
        // utc_offset is minutes from round(lon / 15), with no daylight saving, unlike Google's
        // time-zone-based offset. For example, lon -74 gives -4.93, which rounds to -5, so -300.
        return "{\"status\":\"OK\",\"result\":{\"name\":" + q(place.name) + ",\"reference\":" + q(reference)
                + ",\"formatted_address\":" + q(place.name + ", " + place.country)
                + ",\"geometry\":{\"location\":{\"lat\":" + place.lat + ",\"lng\":" + place.lon + "}}"
                + ",\"utc_offset\":" + Math.round(place.lon / 15.0) * 60
                + ",\"address_components\":[{\"long_name\":" + q(place.name) + ",\"short_name\":" + q(place.name)
                + ",\"types\":[\"locality\",\"political\"]},{\"long_name\":" + q(place.country) + ",\"short_name\":"
                + q(place.code) + ",\"types\":[\"country\",\"political\"]}]}}";
    }
}
