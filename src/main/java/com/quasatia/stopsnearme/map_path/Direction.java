/*
 * Chooses which side of a stop marker its name label is drawn toward.
 */
package com.quasatia.stopsnearme.map_path;

enum Direction {
    Up,
    Down,
    Left,
    Right
}
