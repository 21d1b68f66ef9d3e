/*
 * Final screen: a single centered TextView with the game_over string at size 32 fills the whole
 * activity, with no buttons.
 */
package com.melsavo.word_pyramid;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

// ekran po ukończeniu ostatniego poziomu
public class GameOverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tx = new TextView(this);
        tx.setText(R.string.game_over);
        tx.setTextSize(32);
        tx.setGravity(Gravity.CENTER);
        setContentView(tx);
    }
}
