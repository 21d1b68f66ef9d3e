/*
 * Robolectric tests of the game's dialogs: the hint button with and without hints, the video
 * offer, the back confirmation and the bonus word list. Each test starts a fresh GameRun and
 * presses a view. It then reads the newest dialog through ShadowDialog and checks the dialog's
 * text against the Polish Localizer table, and checks the hint count and the number of revealed
 * fields. MobileAds.fill decides whether a video counts as loaded.
 */
package com.melsavo.word_pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @After
    public void restoreAds() {
        // Without this reset, a test that sets fill to false would change the video button in
        // every later test.
        MobileAds.fill = true;
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String translate(String key) {
        // Uses "pl", the default language of a fresh PlayerProgress, so the texts match what the
        // dialogs show.
        return new Localizer().translate("pl", key);
    }

    // a hint is spent and reveals one more field; hints that complete words count them as found
    @Test
    public void hintButtonSpendsAHintAndRevealsAField() {
        GameRun run = new GameRun();
        int hints = run.game.progress.hints;
        int revealed = run.revealedFields();
        run.game.findViewById(R.id.btHint).performClick();
        // The 300 ms idle lets the main looper run what the click scheduled before the counts are
        // read.
        GameRun.idle(300);
        assertEquals(hints - 1, run.game.progress.hints);
        assertEquals(Integer.toString(hints - 1), run.text(R.id.txHints));
        assertEquals(revealed + 1, run.revealedFields());
        // A large stock of hints keeps the loop from reaching the no-hints dialog.
        run.game.progress.hints = 100;
        // Makes 24 - revealed more clicks, so with the first click the clicks bring the count to
        // 25. For example, from 4 revealed fields, 1 + 20 clicks. Every word completed by hints
        // must then be in foundWords.
        for (int i = revealed + 1; i < 25; i++) {
            run.game.findViewById(R.id.btHint).performClick();
            GameRun.idle(300);
        }
        assertEquals(run.words().size(), run.game.foundWords.size());
    }

    // with no hints left, a message says so (by whether a video is loaded); nothing is spent or revealed
    @Test
    public void noHintsLeftOpensMessageDependingOnVideo() {
        GameRun run = new GameRun();
        run.game.progress.hints = 0;
        int revealed = run.revealedFields();
        run.game.findViewById(R.id.btHint).performClick();
        GameRun.idle(300);
        assertEquals(translate("no_more_hints"), dialogText(ShadowDialog.getLatestDialog(), R.id.txDialogQuestion));
        assertEquals(0, run.game.progress.hints);
        assertEquals(revealed, run.revealedFields());

        // With fill off, a new run sees no loaded video: the video button is hidden and the
        // message becomes no_more_hints_no_ads.
        MobileAds.fill = false;
        run = new GameRun();
        run.game.progress.hints = 0;
        assertEquals(View.GONE, run.game.findViewById(R.id.btVideo).getVisibility());
        run.game.findViewById(R.id.btHint).performClick();
        assertEquals(translate("no_more_hints_no_ads"), dialogText(ShadowDialog.getLatestDialog(), R.id.txDialogQuestion));
    }

    // the loaded video is offered; yes shows it and rewards 5 hints, no leaves the hints
    @Test
    public void videoButtonOffersHintsForAVideo() {
        GameRun run = new GameRun();
        View video = run.game.findViewById(R.id.btVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        int hints = run.game.progress.hints;
        video.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(translate("free_hint"), dialogText(dialog, R.id.txDialogQuestion));
        // Declining keeps both the hint count and the video button.
        dialog.findViewById(R.id.btDialogNo).performClick();
        assertEquals(hints, run.game.progress.hints);
        assertEquals(View.VISIBLE, video.getVisibility());

        video.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btDialogYes).performClick();
        assertEquals(hints + 5, run.game.progress.hints);
        // After the reward, the button hides at once and shows again after 100 ms of idle time.
        assertEquals(View.GONE, video.getVisibility());
        GameRun.idle(100);
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    // back asks to quit: no goes on, yes leaves the game
    @Test
    public void backButtonAsksBeforeLeaving() {
        GameRun run = new GameRun();
        run.game.findViewById(R.id.btBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(translate("q_end_game"), dialogText(dialog, R.id.txDialogQuestion));
        dialog.findViewById(R.id.btDialogNo).performClick();
        // No must close the dialog without finishing the activity; yes must start finishing it.
        assertFalse(dialog.isShowing());
        assertFalse(run.game.isFinishing());
        run.game.findViewById(R.id.btBack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btDialogYes).performClick();
        assertTrue(run.game.isFinishing());
    }

    // the book lists the bonus words found
    @Test
    public void bookListsBonusWords() {
        GameRun run = new GameRun();
        run.enter("KOMAR");
        // The 1100 ms idle lets the message for KOMAR clear before the next word is entered.
        GameRun.idle(1100);
        run.enter("MORS");
        run.game.findViewById(R.id.ivBook).performClick();
        // The words are listed one per line, in the order they were found.
        assertEquals("KOMAR\nMORS", dialogText(ShadowDialog.getLatestDialog(), R.id.txDialogQuestion));
    }
}
