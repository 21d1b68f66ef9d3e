/*
 * Prints the first screen of a GameRun: the level, the txSolved text and the hints, then each word
 * row with hidden fields shown as underscores, then the six letters.
 */
package com.melsavo.word_pyramid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): MainActivity opens MainGame under Robolectric, with the stats stand-in; prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    @Test
    public void play() {
        GameRun run = new GameRun();
        System.out.println(run.text(R.id.txLevel) + "   " + run.text(R.id.txSolved) + "   podpowiedzi: " + run.text(R.id.txHints));
        for (int i = 0; i < run.words().size(); i++) {
            StringBuilder row = new StringBuilder();
            for (int n = 0; n < run.words().get(i).length(); n++)
                row.append(run.field(i, n).getText().length() > 0 ? run.field(i, n).getText() : "_").append(' ');
            System.out.println("    " + row);
        }
        System.out.println("litery: " + run.letters());
    }
}
