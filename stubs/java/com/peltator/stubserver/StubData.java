// Stands in for the data behind the app's backend and Google's Places service: countries with
// their emergency numbers and embassies, and places around Paris, read from JSON files.
package com.peltator.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Countries and places the stub server answers from, loaded from countries.json and places.json in
 * the directory named by the system property stubserver.data (default "stubs/data").
 */
final class StubData {

    static final String DIR_PROPERTY = "stubserver.data";
    private static final double EARTH_RADIUS_M = 6_371_000;

    final List<Country> countries;
    final List<Place> places;

    private StubData(List<Country> countries, List<Place> places) {
        this.countries = countries;
        this.places = places;
    }

    static StubData load() throws IOException {
        Path dir = Paths.get(System.getProperty(DIR_PROPERTY, "stubs/data"));
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        List<Country> countries = read(gson, dir.resolve("countries.json"), new TypeToken<List<Country>>() { }.getType());
        List<Place> places = read(gson, dir.resolve("places.json"), new TypeToken<List<Place>>() { }.getType());
        return new StubData(countries, places);
    }

    private static <T> List<T> read(Gson gson, Path file, Type type) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            List<T> list = gson.fromJson(reader, type);
            return list == null ? new ArrayList<>() : list;
        }
    }

    /**
     * The first country whose area holds the position, or null.
     */
    Country countryAt(double lat, double lng) {
        for (Country country : countries) {
            if (country.area != null && country.area.contains(lat, lng)) {
                return country;
            }
        }
        return null;
    }

    Place place(String placeId) {
        for (Place place : places) {
            if (place.placeId.equals(placeId)) {
                return place;
            }
        }
        return null;
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * One country: emergency numbers, a rough bounding box, and embassy phones by nationality.
     */
    static class Country {
        int id;
        String name;
        String police;
        String fireForce;
        String ambulance;
        Area area;
        Map<String, String> embassies;

        /**
         * Phone of the embassy of the given nationality in this country, "" if there is none.
         */
        String embassyPhone(String nationality) {
            if (nationality == null || embassies == null) {
                return "";
            }
            for (Map.Entry<String, String> entry : embassies.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(nationality.trim())) {
                    return entry.getValue();
                }
            }
            return "";
        }
    }

    /**
     * Latitude/longitude bounding box.
     */
    static class Area {
        double south;
        double west;
        double north;
        double east;

        boolean contains(double lat, double lng) {
            return lat >= south && lat <= north && lng >= west && lng <= east;
        }
    }

    /**
     * One place as Google's Places service would know it.
     */
    static class Place {
        String placeId;
        String name;
        List<String> types = new ArrayList<>();
        List<String> keywords = new ArrayList<>();
        double lat;
        double lng;
        String phone;
        String address;

        boolean hasType(String type) {
            return types != null && types.contains(type);
        }

        boolean matchesKeyword(String keyword) {
            String k = keyword.toLowerCase(Locale.ROOT);
            if (name != null && name.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
            if (keywords != null) {
                for (String word : keywords) {
                    if (word.toLowerCase(Locale.ROOT).contains(k)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
