/*
 * Plays one looping track as a started service. Each start command first stops and releases the
 * current MediaPlayer, then creates one for the song picked by "songindex", so starting the
 * service again switches tracks without overlap; onDestroy releases the player.
 */
package com.melsavo.word_pyramid;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

// muzyka w tle: gra w pętli utwór o numerze z "songindex" (1 zwykły, 3 combo)
public class BackgroundMusic extends Service {

    MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopPlayer();
        // Any value other than 3, including a missing extra (default 1), selects song1.
        int song = intent.getIntExtra("songindex", 1) == 3 ? R.raw.song3 : R.raw.song1;
        player = MediaPlayer.create(this, song);
        // MediaPlayer.create returns null when the player cannot be created, and then nothing
        // plays.
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        return START_NOT_STICKY;
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
