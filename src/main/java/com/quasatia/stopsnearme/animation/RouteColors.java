/*
 * Maps route ids to opaque ARGB color ints from a static table that is filled on first use;
 * unknown ids return null, so callers that unbox the result need a null check.
 */
package com.quasatia.stopsnearme.animation;

import android.graphics.Color;

import java.util.HashMap;

public class RouteColors extends Color {

    static private HashMap<String, Integer> routeColors = new HashMap<>();

    public static Integer getColor(String routeId) {

        // The table is filled only while it is empty and is never cleared, so later calls go
        // straight to the lookup.
        if (routeColors.isEmpty()) {
            routeColors.put("1", 0xFF86BF86);
            routeColors.put("2", 0xFFE67373);
            routeColors.put("3", 0xFF536EA6);
            routeColors.put("4", 0xFFE6A1DA);
            routeColors.put("4A", 0xFFE6A1DA);
            routeColors.put("4B", 0xFFE6A1DA);
            routeColors.put("4C", 0xFFE6A1DA);
            routeColors.put("5", 0xFF82CAD9);
            routeColors.put("6", 0xFF686873);
            routeColors.put("7", 0xFFA2A29F);
            routeColors.put("7A", 0xFFA2A29F);
            routeColors.put("7B", 0xFFA2A29F);
            routeColors.put("8", 0xFFF2E291);
            routeColors.put("9", 0xFF994D8E);
            routeColors.put("10", 0xFFA88AE6);
            routeColors.put("11", 0xFFF29D61);
            routeColors.put("12", 0xFF548C8C);
            routeColors.put("13", 0xFF5C9AE6);

        }


        // Keys match exactly and case-sensitively: "4B" finds a color, but "4b" gives null.
        return routeColors.get(routeId);
    }
}
