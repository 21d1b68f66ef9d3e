/*
 * Pairs a board position with a tile id for one selected tile.
 */
package com.melsavo.word_pyramid;

import android.graphics.Point;

// klocek wybrany przy układaniu słowa
public class Tile {
    Point position = new Point();
    int tileId;
}
