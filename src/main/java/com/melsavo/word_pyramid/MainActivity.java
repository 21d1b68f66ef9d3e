/*
 * Loading screen. onCreate reads levels.txt into the static levels list (one single-pyramid Level
 * per line) and bonus.txt into bonusDictionary, and copies the saved progress level into
 * currentLevel. It then starts MainGame and finishes itself. The tests read these static fields
 * directly, and they stay empty until this activity has run in the process.
 */
package com.melsavo.word_pyramid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

// ekran startowy: wczytuje poziomy i słownik bonusowy, potem uruchamia grę
public class MainActivity extends Activity {

    static int currentLevel;    // o jeden mniej niż poziom do rozegrania
    static ArrayList<Level> levels = new ArrayList<>();
    static ArrayList<String> bonusDictionary = new ArrayList<>();

    // czyta plik z assets jako listę linii (byLine) albo słów rozdzielonych białymi znakami
    private ArrayList<String> readWords(String file, boolean byLine) throws IOException {
        ArrayList<String> words = new ArrayList<>();
        try (InputStream in = getAssets().open(file); Scanner scanner = new Scanner(in, "UTF-8")) {
            if (byLine)
                scanner.useDelimiter("\\R");
            while (scanner.hasNext())
                words.add(scanner.next().trim());
        }
        return words;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // każda linia levels.txt: litery piramidy, potem jej słowa od najkrótszego
            levels = new ArrayList<>();
            for (String line : readWords("levels.txt", true)) {
                Pyramid pyramid = new Pyramid();
                pyramid.words = new ArrayList<>(Arrays.asList(line.split("\\s+")));
                // The trim in readWords keeps leading spaces from turning the first token into an
                // empty string. For "ABC AB ABC", letters is "ABC" and words is [AB, ABC].
                pyramid.letters = pyramid.words.remove(0);
                Level level = new Level();
                level.pyramids.add(pyramid);
                levels.add(level);
            }
            bonusDictionary = readWords("bonus.txt", false);
        } catch (IOException e) {
            // A missing or unreadable asset stops the app here with an unchecked exception, so the
            // game never starts with empty data.
            throw new IllegalStateException(e);
        }
        currentLevel = new PlayerProgress(this).progressLevel;
        startActivity(new Intent(this, MainGame.class));
        finish();
    }
}
