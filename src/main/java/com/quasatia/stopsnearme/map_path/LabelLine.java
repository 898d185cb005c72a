package com.quasatia.stopsnearme.map_path;

/**
 * A legend entry: a short stroke from start to end, labelled with its line's name.
 */
class LabelLine {
    /**
     * Coordinates are kept as given; all fields are final, so an entry never changes after it is
     * built.
     */
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;
    private final String lineId;

    LabelLine(float startX, float startY, float endX, float endY, String lineId) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.lineId = lineId;
    }

    float getStartX() { return startX; }

    float getStartY() { return startY; }

    float getEndX() { return endX; }

    float getEndY() { return endY; }

    String getLineId() { return lineId; }
}
