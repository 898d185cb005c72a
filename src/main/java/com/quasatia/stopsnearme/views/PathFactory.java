package com.quasatia.stopsnearme.views;

import android.graphics.Path;
import android.graphics.Point;

/**
 * Builds a rounded callout path with a pointer at the bottom.
 */
public class PathFactory {

  Path path;

  /**
   * Fixed design size in path units; the shape is not scaled to the view.
   */
  private int getDesignWidth(){
    return 260;
  }

  private int getDesignHeight(){
    return 100;
  }

  public PathFactory(){
    path = buildPath();
  }

  private Path buildPath(){

    // With inset 10, the body spans x from 10 to 250 and y from 10 to 80 (100 minus 2 × 10); the
    // gap below holds the pointer.
    float inset = 10;
    float edge = 15;
    // The start point (10, 15) and the first curve use edge, while the other corners use
    // shortEdge, so the corner radii differ.
    float shortEdge = 5;

    float right = getDesignWidth() - inset;
    float bottom = getDesignHeight() - 2 * inset;

    Point start = new Point(Math.round(inset), Math.round(edge));

    Path path = new Path();
    path.moveTo(start.x, start.y);

    Point next;
    Point control;

    // top left
    // curve around the edge
    path.quadTo(inset, inset, edge, inset);

    // top edge
    float innerRight = right - shortEdge;
    next = new Point(Math.round(innerRight), Math.round(inset));
    path.lineTo(next.x, next.y);

    // top right
    // curve around the edge
    next = new Point(Math.round(right), Math.round(edge));
    control = new Point(Math.round(right), Math.round(inset));
    path.quadTo(control.x, control.y, next.x, next.y);

    // right edge
    float innerBottom = bottom - shortEdge;
    next = new Point(Math.round(right), Math.round(innerBottom));
    path.lineTo(next.x, next.y);

    // bottom right
    // curve around the edge
    next = new Point(Math.round(innerRight), Math.round(bottom));
    control = new Point(Math.round(right), Math.round(bottom));
    path.quadTo(control.x, control.y, next.x, next.y);

    // bottom edge
    float center = getDesignWidth() / 2;
    // The pointer base is 26 units wide, centred at x 130, and its tip sits at y 95.
    float arrow = 13;
    next = new Point(Math.round(center + arrow),
            Math.round(bottom));
    path.lineTo(next.x, next.y);

    // arrow point
    next = new Point(Math.round(center),
            Math.round(getDesignHeight() - shortEdge));
    path.lineTo(next.x, next.y);

    // other side of arrow
    next = new Point(Math.round(center - arrow),
            Math.round(bottom));
    path.lineTo(next.x, next.y);

    // bottom edge
    next = new Point(Math.round(edge), Math.round(bottom));
    path.lineTo(next.x, next.y);

    // bottom left
    // curve around the edge, the corner point is the control point
    next = new Point(Math.round(inset), Math.round(innerBottom));
    control = new Point(Math.round(inset), Math.round(bottom));
    path.quadTo(control.x, control.y, next.x, next.y);
    // The path is left open at (10, 75) and never closed back to (10, 15); filling it closes it
    // implicitly.
    return path;
  }

  public Path getPath(){
    return path;
  }
}
