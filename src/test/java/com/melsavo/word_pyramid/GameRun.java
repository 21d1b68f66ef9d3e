/*
 * Runs the real game under Robolectric for the tests. The constructor runs MainActivity, takes the
 * MainGame intent it started, builds MainGame with statsUrl set before setup, and idles past the
 * opening reveal. The other methods read the board through view ids. They also imitate a finger
 * dragging over the six letter buttons by sending MotionEvents to rlBlocks. Game time moves only
 * when idle or await advance the main looper.
 */
package com.melsavo.word_pyramid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stats.StatsServer;

/** Runs the game as the program joins it: MainActivity, then the MainGame it starts. */
class GameRun {
    /**
     * One StatsServer is shared by all runs in the JVM, so tests read a "before" value instead of
     * assuming a fresh count.
     */
    static StatsServer stats;
    final ActivityController<MainGame> controller;
    final MainGame game;

    /** Starts from MainActivity with statsUrl pointed at the stand-in, and waits out the opening reveal. */
    GameRun() {
        this(shared().url());
    }

    static StatsServer shared() {
        if (stats == null) {
            // The server is created on first use, and a failure to start it becomes an unchecked
            // exception that fails the test.
            try {
                stats = new StatsServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return stats;
    }

    GameRun(String statsUrl) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity only records the MainGame start here, so the intent is taken from its
        // shadow and built by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainGame.class, next);
        game = controller.get();
        // statsUrl is set between get() and setup() so that it is already in place when onCreate
        // and the later lifecycle steps run.
        game.statsUrl = statsUrl;
        controller.setup();
        // Six seconds of looper time cover the opening reveal, so tests begin after it.
        idle(6000);
    }

    /** Asks the stats stand-in, as the game does, and returns its answer. */
    static String stats(StatsServer server, int level, String action) {
        // The URL carries $lv and $a placeholders; level 0 with "get" replaces them with 0 and
        // get.
        try (InputStream in = new URL(server.url().replace("$lv", Integer.toString(level)).replace("$a", action)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Returns null on any I/O failure, so an await condition that compares against the
            // answer just stays false.
            return null;
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds, for answers that come from other threads. */
    static boolean await(BooleanSupplier condition) {
        // Up to 200 rounds of 10 ms real sleep plus 10 ms of looper time, about 2 s of each, and
        // then the condition's last value is returned.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle(10);
        }
        return condition.getAsBoolean();
    }

    ArrayList<String> words() {
        return game.solutionWords;
    }

    /** A field of the board: letter n of word i. */
    TextView field(int word, int letter) {
        // Ids follow 1000 + letter × 100 + word, so letter 3 of word 2 is 1302; ids stay unique
        // only while there are fewer than 100 words.
        return game.findViewById(1000 + letter * 100 + word);
    }

    /** The ids of the fields that show their letter. */
    ArrayList<Integer> revealedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < words().size(); i++)
            for (int n = 0; n < words().get(i).length(); n++)
                if (field(i, n).getText().length() > 0)
                    ids.add(field(i, n).getId());
        return ids;
    }

    int revealedFields() {
        return revealedIds().size();
    }

    Button letterButton(int i) {
        return game.findViewById(new int[]{R.id.btL1, R.id.btL2, R.id.btL3, R.id.btL4, R.id.btL5, R.id.btL6}[i]);
    }

    String letters() {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 6; i++)
            letters.append(letterButton(i).getText());
        return letters.toString();
    }

    /** Drags a finger over the letter buttons of the word (as touches on rlBlocks), without releasing. */
    void touch(String word) {
        View rlBlocks = game.findViewById(R.id.rlBlocks);
        ArrayList<Button> used = new ArrayList<>();
        long time = SystemClock.uptimeMillis();
        for (char ch : word.toCharArray()) {
            for (int i = 0; i < 6; i++) {
                Button b = letterButton(i);
                // Each letter takes the first unused button that shows it, so a repeated letter
                // uses two different buttons, and a letter with no free button is skipped.
                if (!used.contains(b) && b.getText().charAt(0) == ch) {
                    used.add(b);
                    // The first matched button sends ACTION_DOWN and later ones ACTION_MOVE, each
                    // at the button's centre worked out from getLeft and getTop.
                    rlBlocks.dispatchTouchEvent(MotionEvent.obtain(time, time, used.size() == 1
                                    ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                            b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
                    break;
                }
            }
        }
    }

    /** Drags over the word's letters and releases, as a player makes a word. */
    void enter(String word) {
        touch(word);
        long time = SystemClock.uptimeMillis();
        // ACTION_UP at (0, 0) ends the drag that touch began.
        game.findViewById(R.id.rlBlocks).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    String entry() {
        return text(R.id.txEntered);
    }

    String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
