/*
 * Loads every effect into one SoundPool when constructed and plays them by index. The constants
 * REVEAL to SHUFFLE are positions in SOUNDS, so the two lists must stay in the same order.
 */
package com.melsavo.word_pyramid;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

// efekty dźwiękowe gry
public class SoundEffects {

    static final int REVEAL = 0;
    static final int BONUS = 1;
    static final int HINT_EARNED = 2;
    static final int DIALOG = 3;
    static final int WRONG_WORD = 4;
    static final int WORD_FOUND = 5;
    static final int WORD_REPEATED = 6;
    static final int SHUFFLE = 7;

    // dźwięki w kolejności stałych powyżej
    private static final int[] SOUNDS = {R.raw.reveal, R.raw.bonus, R.raw.hint_earned, R.raw.dialog,
            R.raw.wrong_word, R.raw.word_found, R.raw.word_repeated, R.raw.shuffle};
    final SoundPool soundPool;
    private final int[] soundIds = new int[SOUNDS.length];

    public SoundEffects(Context context) {
        // At most 4 effects can sound at once, with game usage attributes.
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        for (int i = 0; i < SOUNDS.length; i++)
            soundIds[i] = soundPool.load(context, SOUNDS[i], 1);
    }

    public void play(int sound) {
        // Plays at full volume on both channels, priority 1, with no loop and normal rate; an
        // index outside 0..7 throws ArrayIndexOutOfBoundsException.
        soundPool.play(soundIds[sound], 1f, 1f, 1, 0, 1f);
    }
}
