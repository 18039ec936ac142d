// In-memory stand-in for the app's REST server: the small tables that replace the outside
// sources the real server had (weather, stock quotes, Twitter follower counts, the Places text
// search the weather screen calls) and the placeholder images it serves.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

class Outside {

    /** A place: key, name, formatted address, lat, lng, current temperature in degrees Fahrenheit. */
    static class Place {
        final String key, name, address;
        final double lat, lng, tempF;

        Place(String key, String name, String address, double lat, double lng, double tempF) {
            this.key = key; this.name = name; this.address = address;
            this.lat = lat; this.lng = lng; this.tempF = tempF;
        }
    }

    static final Place[] PLACES = {
        new Place("san-francisco", "San Francisco", "San Francisco, CA, USA", 37.7749, -122.4194, 61),
        new Place("new-york", "New York", "New York, NY, USA", 40.7128, -74.0060, 48),
        new Place("london", "London", "London, UK", 51.5074, -0.1278, 50),
        new Place("berlin", "Berlin", "Berlin, Germany", 52.5200, 13.4050, 45),
        new Place("tokyo", "Tokyo", "Tokyo, Japan", 35.6762, 139.6503, 64),
        new Place("sydney", "Sydney", "Sydney NSW, Australia", -33.8688, 151.2093, 72),
    };

    /** Stock symbol -> {company name, last price in USD}. */
    static final Map<String, String[]> STOCKS = new LinkedHashMap<>();
    /** Twitter screen name -> follower count. */
    static final Map<String, Integer> TWITTER_FOLLOWERS = new LinkedHashMap<>();

    static {
        STOCKS.put("AAPL", new String[] {"Apple Inc.", "189.50"});
        STOCKS.put("GOOG", new String[] {"Alphabet Inc.", "141.20"});
        STOCKS.put("MSFT", new String[] {"Microsoft Corporation", "402.10"});
        STOCKS.put("AMZN", new String[] {"Amazon.com, Inc.", "178.30"});
        STOCKS.put("TSLA", new String[] {"Tesla, Inc.", "201.80"});
        TWITTER_FOLLOWERS.put("demo_numbers", 1234);
        TWITTER_FOLLOWERS.put("alice_example", 87);
    }

    static int twitterFollowers(String screenName) {
        Integer count = screenName == null ? null : TWITTER_FOLLOWERS.get(screenName.toLowerCase(Locale.US));
        // Accounts not in the table get a steady made-up count.
        return count != null ? count : 100 + Math.abs(String.valueOf(screenName).hashCode() % 900);
    }

    /** The table place nearest to lat/lng, or null when none is within 200 km. */
    static Place nearestPlace(double lat, double lng) {
        Place best = null;
        double bestKm = 200;
        for (Place p : PLACES) {
            double km = distanceKm(lat, lng, p.lat, p.lng);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * GET /maps/api/place/textsearch/json?query=...: the places whose name or address holds every
     * word of the query, in the shape PlacesResults/PlaceResult read.
     */
    static JsonObject placesTextSearch(String query) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        if (query == null || query.trim().isEmpty()) {
            out.add("results", results);
            out.addProperty("status", "INVALID_REQUEST");
            return out;
        }
        String[] words = query.toLowerCase(Locale.US).split("[\\s,]+");
        for (Place p : PLACES) {
            String text = (p.name + " " + p.address).toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", p.lat);
                location.addProperty("lng", p.lng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject r = new JsonObject();
                r.addProperty("name", p.name);
                r.addProperty("formatted_address", p.address);
                r.add("geometry", geometry);
                results.add(r);
            }
        }
        out.add("results", results);
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return out;
    }

    /** A plain square PNG whose colour follows the name, for channel icons and photos. */
    static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
