/*
 * Robolectric tests of play through GameRun. They cover entering solution, bonus and unknown
 * words; dragging and shuffling letters; finishing all five levels with the stats call and the
 * interstitial counter; the bonus bar and its hint; and combo mode with its music, hints and
 * timeout. Helpers find unfound words, finish a level, and start combo with three words in a row.
 * Idles of 1000 to 1200 ms after an entry let the entry message clear.
 */
package com.melsavo.word_pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    static int barLevel(GameRun run, int id) {
        // ClipDrawable levels run from 0 to 10000, so one bonus word out of 20 shows as 500.
        return ((ClipDrawable) ((ImageView) run.game.findViewById(id)).getDrawable()).getLevel();
    }

    /** The first solution word not found yet. */
    static String unfound(GameRun run) {
        for (String word : run.words())
            if (!run.game.foundWords.contains(word))
                return word;
        return null;
    }

    /** Finds every word of the level and waits for the next one. */
    static void finishLevel(GameRun run) {
        int level = MainActivity.currentLevel;
        // The loop also stops once currentLevel changes, so no word of the next level is entered.
        for (String word = unfound(run); word != null && MainActivity.currentLevel == level; word = unfound(run)) {
            run.enter(word);
            GameRun.idle(1200);
        }
        // Then waits up to 5 s more, in 500 ms steps, for the level to change.
        for (int i = 0; i < 10 && MainActivity.currentLevel == level; i++)
            GameRun.idle(500);
        // words that the opening reveal completes do not count toward combo
        assertTrue(run.game.playerTurn || run.game.isFinishing());
        // Six seconds cover the next level's opening reveal.
        GameRun.idle(6000);
    }

    // a solution word is revealed green in its row and the entry cleared; again, it is reported as on the board
    @Test
    public void solutionWordIsRevealedOnceAndThenReportedAsFound() {
        GameRun run = new GameRun();
        String word = unfound(run);
        int row = run.words().indexOf(word);
        run.enter(word);
        // The entry clears at once for a solution word; the row is checked after the 1 s reveal.
        assertEquals("", run.entry());
        GameRun.idle(1000);
        for (int n = 0; n < word.length(); n++) {
            assertEquals(word.substring(n, n + 1), run.field(row, n).getText().toString());
            assertEquals(R.drawable.block_green, shadowOf(run.field(row, n).getBackground()).getCreatedFromResId());
        }
        run.enter(word);
        // Entering the word again shows word_is_exists_on_board, which clears after 1100 ms.
        assertEquals(run.game.getString(R.string.word_is_exists_on_board), run.entry());
        GameRun.idle(1100);
        assertEquals("", run.entry());
    }

    // a bonus word is kept, a word in neither list is rejected, one letter is dropped unchecked
    @Test
    public void bonusUnknownAndSingleLetterEntries() {
        GameRun run = new GameRun();
        run.enter("KOMAR");
        // KOMAR must count as a bonus word and MASK as unknown for the first level's letters and
        // bonus.txt.
        assertEquals(run.game.getString(R.string.bonus_word), run.entry());
        assertTrue(run.game.bonusWords.contains("KOMAR"));
        GameRun.idle(1100);
        run.enter("MASK");
        assertEquals(run.game.getString(R.string.word_not_exists_on_board), run.entry());
        GameRun.idle(1100);
        // A single letter leaves the entry empty and adds no bonus word.
        run.enter("M");
        assertEquals("", run.entry());
        assertEquals(1, run.game.bonusWords.size());
    }

    // dragging back over a letter already used does not add it again
    @Test
    public void draggingBackOverUsedLetterAddsNothing() {
        GameRun run = new GameRun();
        String letters = run.letters();
        // The second touch drags back over the two used buttons, so the entry must keep only the
        // first two letters and button 0 stays block_orange.
        run.touch(letters.substring(0, 2));
        run.touch(letters.substring(1, 2) + letters.charAt(0));
        assertEquals(letters.substring(0, 2), run.entry());
        assertEquals(R.drawable.block_orange, shadowOf(run.letterButton(0).getBackground()).getCreatedFromResId());
    }

    // shuffle keeps the letters, moves them and clears the entry
    @Test
    public void shuffleMovesLettersAndClearsEntry() {
        GameRun run = new GameRun();
        String before = run.letters();
        run.touch(before.substring(0, 2));
        // Clicks up to 5 times, because one shuffle can leave the letters in their old order.
        for (int i = 0; i < 5 && run.letters().equals(before); i++)
            run.game.findViewById(R.id.btShuffle).performClick();
        assertNotEquals(before, run.letters());
        // Sorting both strings shows that the letters are the same, only in a different order.
        assertEquals(StartTest.sorted(before), StartTest.sorted(run.letters()));
        assertEquals("", run.entry());
        assertEquals(R.drawable.block_light, shadowOf(run.letterButton(0).getBackground()).getCreatedFromResId());
    }

    // the last word sends "put" and loads the next level; the fourth finished level shows the
    // interstitial, whose close loads the next; after the last level, game over
    @Test
    public void finishingLevelsSendsStatsShowsInterstitialAndEndsWithGameOver() {
        GameRun run = new GameRun();
        // The shared server may already hold a count for level 0, so the expected answer is that
        // count plus one, or 1 when the answer is empty; for example, "3" becomes "4".
        String before = GameRun.stats(GameRun.shared(), 0, "get");
        String after = Integer.toString(before.isEmpty() ? 1 : Integer.parseInt(before) + 1);
        finishLevel(run);
        // The answer comes from another thread, so await polls until the count changes.
        assertTrue(GameRun.await(() -> after.equals(GameRun.stats(GameRun.shared(), 0, "get"))));
        assertEquals("Poziom 2 z 5", run.text(R.id.txLevel));
        assertEquals(StartTest.sorted("RYBAKI"), StartTest.sorted(run.letters()));
        assertEquals(MainActivity.levels.get(1).pyramids.get(0).words, run.words());
        // adShowCounter is 1 after the first finished level and 3 after the third, and it is back
        // to 0 after the fourth, when the interstitial is shown.
        assertEquals(1, run.game.adShowCounter);
        finishLevel(run);
        finishLevel(run);
        assertEquals(3, run.game.adShowCounter);
        finishLevel(run);
        assertEquals(0, run.game.adShowCounter);
        assertEquals("Poziom 5 z 5", run.text(R.id.txLevel));
        finishLevel(run);
        // Finishing level 5 starts GameOverActivity and finishes MainGame.
        Intent next = shadowOf(run.game).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(run.game.isFinishing());
    }

    // a new bonus word fills 1/20 of the bar, a repeated one nothing; the 20th gives a hint and empties it
    @Test
    public void bonusBarFillsByNewBonusWordsAndTheTwentiethGivesAHint() {
        GameRun run = new GameRun();
        run.enter("KOMAR");
        assertEquals(500, barLevel(run, R.id.imProgress));
        GameRun.idle(1100);
        run.enter("KOMAR");
        // A repeated bonus word shows bonus_word_exists and leaves the bar at 500.
        assertEquals(run.game.getString(R.string.bonus_word_exists), run.entry());
        assertEquals(500, barLevel(run, R.id.imProgress));
        GameRun.idle(1100);
        int hints = run.game.progress.hints;
        // With progressCount at 19, MORS becomes the 20th new bonus word.
        run.game.progressCount = 19;
        run.enter("MORS");
        assertEquals(hints + 1, run.game.progress.hints);
        assertEquals(0, barLevel(run, R.id.imProgress));
        // A new PlayerProgress reads the stored value, so this checks that the reset was saved and
        // not only shown.
        assertEquals(0, new PlayerProgress(run.game).bonusProgress);
        GameRun.idle(1000);
        // The hints label shows the new count only after the 1 s idle.
        assertEquals(Integer.toString(hints + 1), run.text(R.id.txHints));
    }

    static int lastSong(GameRun run) {
        int song = 0;
        // Reads every service start recorded since the last call and keeps the songindex of the
        // last one; returns 0 when no service was started.
        for (Intent i = shadowOf(run.game).getNextStartedService(); i != null; i = shadowOf(run.game).getNextStartedService())
            song = i.getIntExtra("songindex", 0);
        return song;
    }

    static void startCombo(GameRun run) {
        for (int i = 0; i < 3; i++) {
            run.enter(unfound(run));
            GameRun.idle(1100);
        }
        // Three unfound words in a row, 1100 ms apart, must switch comboActive on.
        assertTrue(run.game.comboActive);
        GameRun.idle(1000);
    }

    // three words in a row start combo; a word in combo gives a hint; a wrong word ends it
    @Test
    public void threeWordsStartComboWhichGivesHintsUntilAWrongWord() {
        GameRun run = new GameRun();
        startCombo(run);
        assertEquals(View.GONE, run.game.findViewById(R.id.ivNormal).getVisibility());
        // 3 is the songindex that BackgroundMusic plays as the combo song.
        assertEquals(3, lastSong(run));
        assertEquals(View.VISIBLE, run.game.findViewById(R.id.imProgressCombo).getVisibility());
        GameRun.idle(5000);
        int left = barLevel(run, R.id.imProgressCombo);
        // After 5 s the combo bar has drained partly but is not empty.
        assertTrue(left > 0 && left < 10000);
        int hints = run.game.progress.hints;
        run.enter(unfound(run));
        assertEquals(hints + 1, run.game.progress.hints);
        GameRun.idle(1100);
        // MASK is rejected, which ends combo and brings back song 1 and the normal bar.
        run.enter("MASK");
        assertFalse(run.game.comboActive);
        GameRun.idle(1000);
        assertEquals(1, lastSong(run));
        assertEquals(View.VISIBLE, run.game.findViewById(R.id.ivNormal).getVisibility());
        assertEquals(View.VISIBLE, run.game.findViewById(R.id.imProgress).getVisibility());
        assertEquals(View.GONE, run.game.findViewById(R.id.imProgressCombo).getVisibility());
    }

    // a repeated word ends combo
    @Test
    public void comboEndsOnRepeatedWord() {
        GameRun run = new GameRun();
        startCombo(run);
        // foundWords.get(0) is already found, so entering it is a repeat.
        run.enter(run.game.foundWords.get(0));
        assertFalse(run.game.comboActive);
    }

    // combo ends when its 25 s run out
    @Test
    public void comboEndsWhenTimeRunsOut() {
        GameRun run = new GameRun();
        startCombo(run);
        // 26 s is past the 25 s of combo time.
        GameRun.idle(26000);
        assertFalse(run.game.comboActive);
        assertEquals(1, lastSong(run));
    }

    // leaving the game in combo stops its timer, so it does not finish on the closed screen
    @Test
    public void leavingTheGameStopsTheComboTimer() {
        GameRun run = new GameRun();
        startCombo(run);
        // Pausing, stopping and destroying the activity must stop the timer, so comboActive is
        // still true after 26 s.
        run.controller.pause().stop().destroy();
        GameRun.idle(26000);
        assertTrue(run.game.comboActive);
    }
}
