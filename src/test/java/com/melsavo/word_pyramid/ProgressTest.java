/*
 * Robolectric tests of what lasts beyond a single move: the level rebuilt after the activity is
 * destroyed, the clean state a finished level hands on, the solved-count label fed by a local
 * StatsServer, sound, music and vibration under saved settings, the BackgroundMusic service and
 * the Polish texts. Each test builds its own GameRun, and settings are saved before it is built
 * because the game reads them as it starts.
 */
package com.melsavo.word_pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    // leaving and starting again resumes the level with its fields, bonus words, bonus bar and hints
    @Test
    public void startingAgainResumesTheSavedLevel() {
        GameRun run = new GameRun();
        PlayTest.finishLevel(run);
        run.enter("KRY");
        GameRun.idle(1100);
        run.game.findViewById(R.id.btHint).performClick();
        GameRun.idle(1000);
        ArrayList<Integer> revealed = run.revealedIds();
        int hints = run.game.progress.hints;
        // Pause, stop and destroy end the activity as the system would, so the second GameRun must
        // rebuild the level in a fresh activity.
        run.controller.pause().stop().destroy();

        GameRun again = new GameRun();
        assertEquals("Poziom 2 z 5", again.text(R.id.txLevel));
        assertEquals(revealed, again.revealedIds());
        assertEquals(run.game.bonusWords, again.game.bonusWords);
        assertEquals(500, PlayTest.barLevel(again, R.id.imProgress));
        assertEquals(hints, again.game.progress.hints);
    }

    // a finished level leaves nothing revealed, and no bonus words, for the next
    @Test
    public void finishedLevelLeavesNothingForTheNext() {
        GameRun run = new GameRun();
        // KOMAR uses MORSKA's letters but is none of level 1's words in StartTest, so a word
        // outside the rows is entered before finishing.
        run.enter("KOMAR");
        GameRun.idle(1100);
        PlayTest.finishLevel(run);
        // Only the opening share may show, 24 / 3 = 8 fields in integer division, so nothing
        // revealed on level 1 carries over.
        assertEquals(24 / 3, run.revealedFields());
        assertTrue(run.game.bonusWords.isEmpty());
    }

    /**
     * Polls through GameRun.await because the count arrives from the server after the level shows;
     * a label that never matches fails the test.
     */
    static void awaitSolved(GameRun run, String text) {
        assertTrue(GameRun.await(() -> text.equals(run.text(R.id.txSolved))));
    }

    // the solved count with the noun for 1, 2 to 4 and 5; finishing adds one; an empty or failed answer blanks it
    @Test
    public void solvedCountLabelFollowsTheStatsServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        StatsServer server = new StatsServer(0);
        // The server numbers levels from 0: index 0 is the first level, solved by one player, and
        // index 1 the second, solved by two.
        GameRun.stats(server, 0, "put");
        GameRun.stats(server, 1, "put");
        GameRun.stats(server, 1, "put");
        GameRun run = new GameRun(server.url());
        awaitSolved(run, "Rozwiązana przez 1 osobę");
        PlayTest.finishLevel(run);
        awaitSolved(run, "Rozwiązana przez 2 osoby");
        assertEquals("2", GameRun.stats(server, 0, "get"));
        PlayTest.finishLevel(run);
        // Finishing level 2 puts to index 1, but the label now reads index 2, which has no count,
        // so the empty answer blanks it.
        awaitSolved(run, "");
        for (int i = 0; i < 5; i++)
            GameRun.stats(server, 3, "put");
        PlayTest.finishLevel(run);
        awaitSolved(run, "Rozwiązana przez 5 osób");
        server.stop();
        // With the server stopped, level 5's fetch fails and the label must blank rather than keep
        // 5.
        PlayTest.finishLevel(run);
        awaitSolved(run, "");
        assertEquals("Poziom 5 z 5", run.text(R.id.txLevel));
    }

    // with sound on, effects play and music starts with song 1 and stops on pause; a tile vibrates
    @Test
    public void soundMusicAndVibrationWhenOn() {
        GameRun run = new GameRun();
        assertTrue(shadowOf(run.game.soundEffects.soundPool).wasResourcePlayed(R.raw.reveal));
        assertEquals(1, PlayTest.lastSong(run));
        run.touch(run.letters().substring(0, 1));
        assertTrue(shadowOf((Vibrator) run.game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        run.controller.pause();
        // Stop intents come back in order; the first after pausing must name BackgroundMusic.
        assertEquals(BackgroundMusic.class.getName(), shadowOf(run.game).getNextStoppedService().getComponent().getClassName());
    }

    // with sound and vibration off, no effect, no music (combo's neither) and no vibration
    @Test
    public void nothingPlaysOrVibratesWhenOff() {
        // Saved through PlayerProgress before GameRun exists, so only a game that reads settings
        // on start passes.
        PlayerProgress settings = new PlayerProgress(RuntimeEnvironment.getApplication());
        settings.soundOn = false;
        settings.vibrationOn = false;
        settings.save();
        GameRun run = new GameRun();
        assertFalse(shadowOf(run.game.soundEffects.soundPool).wasResourcePlayed(R.raw.reveal));
        assertNull(shadowOf(run.game).getNextStartedService());
        PlayTest.startCombo(run);
        assertNull(shadowOf(run.game).getNextStartedService());
        run.touch(run.letters().substring(0, 1));
        assertFalse(shadowOf((Vibrator) run.game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        run.controller.pause();
        assertNull(shadowOf(run.game).getNextStoppedService());
    }

    // the music service plays its song looping until it is stopped
    @Test
    public void musicServiceLoopsItsSongUntilStopped() {
        // Each data source gets a 1000 ms duration and no preparation delay, so the shadow player
        // has media info and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<BackgroundMusic> service = Robolectric.buildService(BackgroundMusic.class,
                new Intent().putExtra("songindex", 3)).create().startCommand(0, 1);
        assertNotNull(service.get().player);
        assertTrue(service.get().player.isPlaying());
        assertTrue(service.get().player.isLooping());
        ShadowMediaPlayer player = shadowOf(service.get().player);
        service.destroy();
        // END is the state MediaPlayer enters on release(), so destroy must release the player;
        // the shadow was kept beforehand to read it.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    // the texts of the screens and dialogs are Polish
    @Test
    public void textsArePolish() {
        GameRun run = new GameRun();
        run.game.findViewById(R.id.btBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Pytanie", DialogsTest.dialogText(dialog, R.id.txDialogCaption));
        assertEquals("Czy na pewno chcesz zakończyć grę?", DialogsTest.dialogText(dialog, R.id.txDialogQuestion));
        assertEquals("Tak", DialogsTest.dialogText(dialog, R.id.btDialogYes));
        assertEquals("Nie", DialogsTest.dialogText(dialog, R.id.btDialogNo));
        dialog.findViewById(R.id.btDialogNo).performClick();
        run.game.findViewById(R.id.btVideo).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Informacja", DialogsTest.dialogText(dialog, R.id.txDialogCaption));
        assertEquals("Tak", DialogsTest.dialogText(dialog, R.id.btDialogYes));
        // Keys that no dialog here shows get a rough check: the text must be non-empty and free of
        // the underscores a key like solved_by has, and the key names any failure.
        for (String key : new String[]{"solved_by", "osobe", "osoby", "osob", "level", "no_more_hints", "no_more_hints_no_ads", "free_hint"}) {
            String text = DialogsTest.translate(key);
            assertFalse(key, text.isEmpty() || text.contains("_"));
        }
    }
}
