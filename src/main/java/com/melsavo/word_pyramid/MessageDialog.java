/*
 * Builds and shows a non-cancelable dialog from the dialog_yes_no layout, with caption and message
 * in the asset font and yes/no labels translated for the saved language. Type 1 leaves only the OK
 * row visible; any other type shows only yes and no. Every button closes the dialog through one
 * shared listener, which reports "1" only for yes. The result listener is read at click time, so
 * it must be set before the user presses a button.
 */
package com.melsavo.word_pyramid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

// okno z komunikatem: typ 1 z przyciskiem OK, typ 2 z pytaniem tak/nie
public class MessageDialog {

    private DialogResultListener resultListener;

    public void setResultListener(DialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void show(final Activity activity, String message, String caption, int type) {
        final Dialog dialog = new Dialog(activity);
        // The font, Localizer and PlayerProgress are made anew on each show, so the next dialog
        // picks up a saved change of language.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/RussoOne-Regular.ttf");
        Localizer localizer = new Localizer();
        String language = new PlayerProgress(activity).language;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel turned off, back and outside touches leave the dialog open, and each button
        // closes it through the shared listener.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_yes_no);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Immersive fullscreen flags are applied to the activity again before the dialog
                // is dismissed.
                new ViewAnimator(activity).restoreFullscreen();
                dialog.dismiss();
                // No and OK only close the dialog, and a missing listener is skipped.
                if (view.getId() == R.id.btDialogYes && resultListener != null)
                    resultListener.onResult("1");
            }
        };
        TextView tx = dialog.findViewById(R.id.txDialogCaption);
        tx.setTypeface(font);
        tx.setText(caption);
        tx = dialog.findViewById(R.id.txDialogQuestion);
        tx.setTypeface(font);
        tx.setText(message);

        Button yes = dialog.findViewById(R.id.btDialogYes);
        yes.setTypeface(font);
        yes.setText(localizer.translate(language, "yes"));
        yes.setOnClickListener(close);
        Button no = dialog.findViewById(R.id.btDialogNo);
        no.setTypeface(font);
        no.setText(localizer.translate(language, "no"));
        no.setOnClickListener(close);
        // The OK button keeps the text given in the layout.
        Button ok = dialog.findViewById(R.id.btDialogOk);
        ok.setTypeface(font);
        ok.setOnClickListener(close);

        if (type == 1) {
            yes.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.llOkDialog).setVisibility(View.GONE);
        }
        dialog.show();
    }
}
