package com.quasatia.stopsnearme.bus_live_location.score.list;

/**
 * Its title is loaded as a code into ScoreFragment's top score circle.
 */
public class ScoreMessage {
  String title;
}
