/*
 * Joins the words one per line and shows them in a type-1 MessageDialog, so only its OK button is
 * visible; an empty list gives an empty message.
 */
package com.melsavo.word_pyramid;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

// okno z listą znalezionych słów bonusowych
public class InfoDialog {

    public void show(Activity activity, ArrayList<String> words, String caption) {
        new MessageDialog().show(activity, TextUtils.join("\n", words), caption, 1);
    }
}
