/*
 * Callback for MessageDialog, whose onResult gets "1" only when the yes button closes it.
 */
package com.melsavo.word_pyramid;

// odbiera odpowiedź z okna dialogowego: "1" oznacza "tak"
public interface DialogResultListener {
    void onResult(String result);
}
