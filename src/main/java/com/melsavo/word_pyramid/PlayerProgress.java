/*
 * Reads the player's settings and progress from the private "player_progress" preferences when
 * constructed, and save writes every field back asynchronously with apply. Revealed fields and
 * bonus words are stored as comma-joined strings under their own keys. Only the load/save pairs
 * below touch them. Each instance is a separate snapshot, so another instance sees a change only
 * after it is saved and a new instance is created.
 */
package com.melsavo.word_pyramid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

// stan gracza zapisywany w SharedPreferences
public class PlayerProgress {

    private final SharedPreferences prefs;
    int hints;
    String language;
    boolean soundOn;
    boolean vibrationOn;
    boolean adsRemoved;     // zakup usunięcia reklam; gra go nie ustawia
    int bonusProgress;
    int progressLevel;

    public PlayerProgress(Context context) {
        prefs = context.getSharedPreferences("player_progress", Context.MODE_PRIVATE);
        // Defaults on a first run: 3 hints, language "pl", sound and vibration on, ads not
        // removed, bonus progress 0 and progressLevel -1.
        hints = prefs.getInt("hints", 3);
        language = prefs.getString("language", "pl");
        soundOn = prefs.getBoolean("soundOn", true);
        vibrationOn = prefs.getBoolean("vibrationOn", true);
        adsRemoved = prefs.getBoolean("adsRemoved", false);
        bonusProgress = prefs.getInt("bonusProgress", 0);
        progressLevel = prefs.getInt("progressLevel", -1);
    }

    public void save() {
        prefs.edit()
                .putInt("hints", hints)
                .putString("language", language)
                .putBoolean("soundOn", soundOn)
                .putBoolean("vibrationOn", vibrationOn)
                .putBoolean("adsRemoved", adsRemoved)
                .putInt("bonusProgress", bonusProgress)
                .putInt("progressLevel", progressLevel)
                .apply();
    }

    // odkryte pola są pamiętane tylko dla jednego poziomu
    public void saveRevealedFields(ArrayList<Integer> ids, int level, int bonusProgress) {
        // The field is updated as well so that a later save() does not write back an older
        // bonusProgress.
        this.bonusProgress = bonusProgress;
        prefs.edit()
                .putInt("revealedLevel", level)
                .putString("revealedFields", TextUtils.join(",", ids))
                .putInt("bonusProgress", bonusProgress)
                .apply();
    }

    public ArrayList<Integer> loadRevealedFields(int level) {
        ArrayList<Integer> ids = new ArrayList<>();
        String saved = prefs.getString("revealedFields", "");
        // Integer.MIN_VALUE marks that no level was saved, so nothing matches before a save. After
        // saving level 2 with [5, 17], loading level 2 gives [5, 17] and any other level gives an
        // empty list.
        if (prefs.getInt("revealedLevel", Integer.MIN_VALUE) == level && !saved.isEmpty()) {
            for (String id : saved.split(","))
                ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    public void saveBonusWords(ArrayList<String> words) {
        prefs.edit().putString("bonusWords", TextUtils.join(",", words)).apply();
    }

    public ArrayList<String> loadBonusWords() {
        String saved = prefs.getString("bonusWords", "");
        // An empty string gives an empty list, because "".split(",") would give one empty word.
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split(",")));
    }
}
