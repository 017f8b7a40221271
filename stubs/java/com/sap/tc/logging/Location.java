/*
 * Stand-in for SAP's logging library (com.sap.tc.logging), which can't be had here: a Location
 * names the class or method that writes a message.
 */
package com.sap.tc.logging;

import java.util.HashMap;
import java.util.Map;

public class Location {

    private static final Map locations = new HashMap();

    private final String name;

    private Location(String name) {
        this.name = name;
    }

    public static synchronized Location getLocation(String name) {
        Location location = (Location) locations.get(name);
        if (location == null) {
            location = new Location(name);
            locations.put(name, location);
        }
        return location;
    }

    public static Location getLocation(Class cl) {
        return getLocation(cl.getName());
    }

    public String getName() {
        return name;
    }
}
