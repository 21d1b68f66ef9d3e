/*
 * Holds a level's pyramids; MainActivity puts exactly one pyramid in each level.
 */
package com.melsavo.word_pyramid;

import java.util.ArrayList;

// poziom gry: jego piramidy
public class Level {
    ArrayList<Pyramid> pyramids = new ArrayList<>();
}
