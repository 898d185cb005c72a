package com.quasatia.stopsnearme.scores;

/**
 * One sharer as the sharers server keeps it: id, name, colour (hex text) and score.
 */
public class GeofenceCallback {
    public String id;
    public String name;
    /**
     * Colour is kept as hex text, not as a parsed colour int.
     */
    public String color;
    public int score;

    public GeofenceCallback(String id, String name, String color, int score) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.score = score;
    }
}
