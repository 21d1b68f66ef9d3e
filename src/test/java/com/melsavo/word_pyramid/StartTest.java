/*
 * Robolectric test of the opening screen: a fresh GameRun must lay the first level's words out as
 * rows of their own length, offer the letters of its longest word in any order, and reveal its
 * opening share of fields.
 */
package com.melsavo.word_pyramid;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Equal results mean anagrams, e.g. MORSKA becomes AKMORS.
     */
    static String sorted(String s) {
        char[] chars = s.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    // MainActivity opens MainGame on the first level with its rows, letters, label and opening hints
    @Test
    public void startOpensFirstLevelWithOneFieldInThreeRevealed() {
        GameRun run = new GameRun();
        LinearLayout llMain = run.game.findViewById(R.id.llMain);
        assertEquals(Arrays.asList("ROK", "SOK", "KORA", "SMOK", "SROKA", "MORSKA"), run.words());
        assertEquals(6, llMain.getChildCount());
        for (int i = 0; i < 6; i++)
            assertEquals(run.words().get(i).length(), ((ViewGroup) llMain.getChildAt(i)).getChildCount());
        assertEquals(sorted("MORSKA"), sorted(run.letters()));
        assertEquals("Poziom 1 z 5", run.text(R.id.txLevel));
        // The rows hold 3+3+4+4+5+6 = 25 fields, and 25 / 3 in integer division gives 8.
        assertEquals(25 / 3, run.revealedFields());
        assertEquals(1f, run.field(5, 5).getAlpha(), 0f);
    }
}
