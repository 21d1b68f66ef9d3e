/*
 * letters holds the first token of a levels.txt line, and words holds the other tokens in file
 * order.
 */
package com.melsavo.word_pyramid;

import java.util.ArrayList;

// piramida: litery na przyciskach i słowa rozwiązania
public class Pyramid {
    String letters;
    ArrayList<String> words;
}
