package com.quasatia.stopsnearme.animation;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Fixed color table for route ids; unknown ids give null.
 */
public class RouteColors extends Color {

    static private HashMap<String, Integer> routeColors = new HashMap<>();

    public static Integer getColor(String routeId) {

        // Filled lazily on first call; the empty check is not synchronized, so concurrent first
        // calls may both fill it.
        if (routeColors.isEmpty()) {
            routeColors.put("1", Integer.valueOf(0xFF86BF86));
            routeColors.put("2", Integer.valueOf(0xFFE67373));
            routeColors.put("3", Integer.valueOf(0xFF536EA6));
            routeColors.put("4", Integer.valueOf(0xFFE6A1DA));
            // Lettered variants share the color of their base route.
            routeColors.put("4A", Integer.valueOf(0xFFE6A1DA));
            routeColors.put("4B", Integer.valueOf(0xFFE6A1DA));
            routeColors.put("4C", Integer.valueOf(0xFFE6A1DA));
            routeColors.put("5", Integer.valueOf(0xFF82CAD9));
            routeColors.put("6", Integer.valueOf(0xFF686873));
            routeColors.put("7", Integer.valueOf(0xFFA2A29F));
            routeColors.put("7A", Integer.valueOf(0xFFA2A29F));
            routeColors.put("7B", Integer.valueOf(0xFFA2A29F));
            routeColors.put("8", Integer.valueOf(0xFFF2E291));
            routeColors.put("9", Integer.valueOf(0xFF994D8E));
            routeColors.put("10", Integer.valueOf(0xFFA88AE6));
            routeColors.put("11", Integer.valueOf(0xFFF29D61));
            routeColors.put("12", Integer.valueOf(0xFF548C8C));
            routeColors.put("13", Integer.valueOf(0xFF5C9AE6));

        }


        // Returns null for any id not listed, including lowercase variants like "4a".
        return routeColors.get(routeId);
    }
}
