/*
 * Runs one play session of a word pyramid: each level shows a row of empty letter fields per
 * solution word and six letter tiles that the player drags across to spell a word. Touches on the
 * tile area go through checkTouchOnTiles and selectTile, which build enteredWord. On release,
 * checkEnteredWord compares it with the level's words, the bonus dictionary and the words already
 * found, then reveals the word, fills the bonus bar, or drives the combo streak and timer.
 * Revealed fields are flagged by view tag and saved through PlayerProgress, so startGame can pass
 * them back as hintQueue and resume a level. loadNextLevel removes the old rows, advances the
 * shared MainActivity.currentLevel and schedules the staged reveal that ends by handing play to
 * the player.
 */
package com.melsavo.word_pyramid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MainGame extends Activity implements RewardedVideoAdListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Set to this activity in onCreate and used as the context inside listeners and for the board
     * view.
     */
    Context appContext;
    private FirebaseAnalytics analytics;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    /**
     * Loaded in onCreate and loaded again from the same asset each time showQuitDialog runs.
     */
    Typeface font;           // czcionka gry
    ArrayList<Tile> tiles = new ArrayList<>();  // miejsca na ułożenie klocków przy tworzeniu słowa
    BoardView board;        // widok na planszę do grania
    /**
     * Filled from the level's letter string in loadNextLevel. shuffleLetters reads entries 0 to 5,
     * so a level needs at least six letters.
     */
    ArrayList<Character> letters; // litery na planszy
    /**
     * Letters picked so far in the current drag. For a second it also holds the status text from
     * setEnteredWord, and revealLetter and revealHint swap a word read from the board into it and
     * then restore the old value.
     */
    String enteredWord;
    /**
     * Position i in this list is the word index used in row ID 100 + i and in the field IDs 1000 +
     * letter * 100 + i.
     */
    ArrayList<String> solutionWords; // rozwiązanie piramidy
    ArrayList<String> foundWords;    // rozwiązane słowa
    ArrayList<String> bonusWords;    // znalezione słowa bonusowe
    PlayerProgress progress;         // globalny stan gracza
    /**
     * Rebuilt by startComboTimer from comboTimeLeft; cancelled on a level change, when combo ends
     * and in onDestroy.
     */
    CountDownTimer comboTimer;  // zegar trybu combo - po jego zakończeniu kończy się też combo
    int screenWidth, screenHeight;  // rozmiar ekranu urządzenia
    float lastTouchX = 0, lastTouchY = 0, touchOffsetX, touchOffsetY;   // do obsługi przesuwania klocków
    SoundEffects soundEffects;   // obsługa dźwięków gry
    Localizer localizer;         // obsługa tłumaczenia
    RequestQueue requestQueue;   // kolejka żądań do serwera statystyk
    /**
     * Raised by one for each new bonus word; when it reaches progressMax (20) the player gets one
     * hint and the count starts again from 0.
     */
    int progressCount = 0;       // pasek postępu
    int progressMax = 20;
    int streak = 0;          // licznik trafnych słów pod rząd dla trybu Combo
    /**
     * True while the opening reveal of a level runs; revealSolution sets it to false at the end.
     * incrementStreak and the found-word sound act only while it is false.
     */
    boolean playerTurn = true;  // czy ruch gracza, czy podpowiada program
    boolean comboActive = false;     // czy jest aktywowany tryb combo
    /**
     * Remaining combo time in ms. It is set to 25000 when combo starts and updated on every tick,
     * so a timer rebuilt after loadNextLevel cancels the old one continues from the time that was
     * left.
     */
    long comboTimeLeft = 0;  // czas trwania trybu combo
    /**
     * $lv is replaced with the level number and $a with get or put before each request.
     */
    String statsUrl = "https://stats.example/piramida_stats.php?level=$lv&action=$a"; //adres internetowy do statystyk
    int solvedCount = 0;   // licznik osób które rozwiązały piramidę
    int adShowCounter = 0;  // prosta metoda unikania zbyt częstego wyświetlania reklam
    int adInterval = 2;     // próg licznika, po którego przekroczeniu wyświetlana jest reklama
    /**
     * Holds field IDs to reveal again. If it is non-empty when a level starts, the level counts as
     * resumed: bonus words and bar progress are kept, and these fields are revealed instead of
     * random ones.
     */
    ArrayList<Integer> hintQueue = new ArrayList<>(); // lista ID pól do rozwiązania podchaczas uzupełniania planszy

    /**
     * Reads the default display's size in pixels. The board, tile and field sizes in setupViews
     * and loadNextLevel are all derived from these two values.
     */
    private void updateScreenSize() {
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    // sprawdza na serwerze statystyk ile osób rozwiązało piramidę
    private void fetchSolvedCount(int levelNum) {
        // Fills both placeholders, so level 5 asks for level=5&action=get.
        String url = statsUrl.replace("$lv", Integer.toString(levelNum)).replace("$a", "get");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body counts as zero solvers; any other body must be a plain
                        // decimal integer.
                        if (!response.equals("")) {
                            solvedCount = Integer.parseInt(response);
                        } else
                            solvedCount = 0;

                        TextView tx = findViewById(R.id.txSolved);
                        String msg = "";
                        // With zero solvers the label is set to an empty string, which hides the
                        // line.
                        if (solvedCount > 0) {
                            msg = Integer.toString(solvedCount);
                            // Chooses a localized noun form by the exact count string: "1" uses
                            // one key, "2", "3" and "4" use a second key, and every other count
                            // uses the third, for example 12 or 22. $2 is replaced with that noun
                            // before $1 is replaced with the number.
                            msg = localizer.translate(progress.language, "solved_by").replace("$2", msg.equals("1") ? localizer.translate(progress.language, "osobe") : msg.equals("2") || msg.equals("3") || msg.equals("4") ? localizer.translate(progress.language, "osoby") : localizer.translate(progress.language, "osob")).replace("$1", msg);
                        }
                        tx.setText(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request clears both the count and the label, so no count from
                        // an earlier level stays on screen.
                        solvedCount = 0;
                        TextView tx = findViewById(R.id.txSolved);
                        tx.setText("");
                    }
                });
        // The queue is created in onCreate, so this method must not run before onCreate has made
        // requestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Gives a 50 ms buzz each time a tile is selected. API 26 and later need a VibrationEffect;
     * older versions take the duration directly.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(50);
        }
    }

    // metoda na ustalenie wszystkich ornamentów widoku gry
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {

        // The board view draws the lines between selected tiles; clearEntry and selectTile use it,
        // so it must exist before the first level loads.
        board = new BoardView(appContext);
        updateScreenSize();

        ImageView imCombo = findViewById(R.id.ivCombo);
        imCombo.setAlpha(1.0f);
        ImageView imNormal = findViewById(R.id.ivNormal);
        imNormal.setAlpha(1.0f);

        ImageView imProgress = findViewById(R.id.imProgressCombo);
        // The combo time bar starts hidden. showComboProgress and showBonusProgress switch between
        // it and the bonus bar.
        imProgress.setVisibility(View.GONE);

        LinearLayout llKeyboard = findViewById(R.id.llKeyb);
        RelativeLayout rlBlocks = findViewById(R.id.rlBlocks);

        // Touches on the whole tile area go to onTouch; the letter buttons themselves get no click
        // listener.
        rlBlocks.setOnTouchListener(this);
        rlBlocks.addView(board);

        // The tile area takes 40% of the screen height; on a 1920 px high screen that is 768 px.
        int boardHeight = (int) (screenHeight / 2.5f);
        RelativeLayout.LayoutParams rLayoutParams;
        rLayoutParams = (RelativeLayout.LayoutParams) llKeyboard.getLayoutParams();
        rLayoutParams.height = boardHeight;
        llKeyboard.setLayoutParams(rLayoutParams);

        rLayoutParams = (RelativeLayout.LayoutParams) board.getLayoutParams();
        rLayoutParams.width = screenWidth;
        rLayoutParams.height = boardHeight;
        board.setLayoutParams(rLayoutParams);
        board.setZ(1f);

        TextView tx = findViewById(R.id.txSolved);
        tx.setTypeface(font);

        tx = findViewById(R.id.txLevel);
        tx.setTypeface(font);

        RelativeLayout rlHints = findViewById(R.id.rlHints);
        tx = findViewById(R.id.txHints);
        tx.setTypeface(font);
        tx.setText(Integer.toString(progress.hints));

        tx = findViewById(R.id.txEntered);
        tx.setTypeface(font);

        Button bt = findViewById(R.id.btHint);
        bt.setOnClickListener(this);
        bt = findViewById(R.id.btShuffle);
        bt.setOnClickListener(this);

        ImageButton btn = findViewById(R.id.btBack);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btVideo);
        btn.setOnClickListener(this);

        // The video button stays hidden until onRewardedVideoAdLoaded shows it.
        btn.setVisibility(View.GONE);

        bt = findViewById(R.id.btL1);
        bt.setTypeface(font);
        bt = findViewById(R.id.btL2);
        bt.setTypeface(font);
        bt = findViewById(R.id.btL3);
        bt.setTypeface(font);
        bt = findViewById(R.id.btL4);
        bt.setTypeface(font);
        bt = findViewById(R.id.btL5);
        bt.setTypeface(font);
        bt = findViewById(R.id.btL6);
        bt.setTypeface(font);

        int midPosition = screenWidth / 2;
        // Sizes for 768 px: btSize = 139, btWidthSpace = 34, btHeightSpace = 69. The rows then sit
        // at top 0, 173 (btSize + btWidthSpace) and 347 (2 * btSize + btHeightSpace).
        int btSize = (int) (boardHeight / 5.5f);
        int btWidthSpace = btSize / 4;
        int btHeightSpace = btSize / 2;

        bt = findViewById(R.id.btL1);
        rLayoutParams = (RelativeLayout.LayoutParams) bt.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = 0;
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btSize / 1.5f);
        // L1 and L2 sit on either side of the centre line, 34 px from it, and L3 and L4 below them
        // are pushed out by one more tile width, so the six tiles form a hexagon.
        rLayoutParams.leftMargin = midPosition - btWidthSpace - btSize;
        bt.setLayoutParams(rLayoutParams);
        // Tags 501 to 506 are the tile IDs that isTileUsed looks for. They must differ from 0,
        // which marks an empty slot in tiles.
        bt.setTag(501);

        bt = findViewById(R.id.btL2);
        rLayoutParams = (RelativeLayout.LayoutParams) bt.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = 0;
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btSize / 1.5f);
        rLayoutParams.leftMargin = midPosition + btWidthSpace;
        bt.setLayoutParams(rLayoutParams);
        bt.setTag(502);

        bt = findViewById(R.id.btL3);
        rLayoutParams = (RelativeLayout.LayoutParams) bt.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btSize / 1.5f);
        rLayoutParams.leftMargin = midPosition - btSize * 2 - btWidthSpace;
        rLayoutParams.topMargin = btSize + btWidthSpace;
        bt.setLayoutParams(rLayoutParams);
        bt.setTag(503);

        bt = findViewById(R.id.btL4);
        rLayoutParams = (RelativeLayout.LayoutParams) bt.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btSize / 1.5f);
        rLayoutParams.leftMargin = midPosition + btSize + btWidthSpace;
        rLayoutParams.topMargin = btSize + btWidthSpace;
        bt.setLayoutParams(rLayoutParams);
        bt.setTag(504);

        bt = findViewById(R.id.btL5);
        rLayoutParams = (RelativeLayout.LayoutParams) bt.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = btSize * 2 + btHeightSpace;
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btSize / 1.5f);
        rLayoutParams.leftMargin = midPosition - btSize - btWidthSpace;
        bt.setLayoutParams(rLayoutParams);
        bt.setTag(505);

        bt = findViewById(R.id.btL6);
        rLayoutParams = (RelativeLayout.LayoutParams) bt.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = btSize * 2 + btHeightSpace;
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btSize / 1.5f);
        rLayoutParams.leftMargin = midPosition + btWidthSpace;
        bt.setLayoutParams(rLayoutParams);
        bt.setTag(506);

        // The hint counter shares the bottom row and sits two tile widths right of centre, in the
        // same column as the video button.
        rLayoutParams = (RelativeLayout.LayoutParams) rlHints.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = btSize * 2 + btHeightSpace;
        rLayoutParams.leftMargin = midPosition + btWidthSpace + btSize * 2;
        rlHints.setLayoutParams(rLayoutParams);

        // btn still refers to the video button here; it moves to the top right column.
        rLayoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = 0;
        rLayoutParams.leftMargin = midPosition + btWidthSpace + btSize * 2;
        btn.setLayoutParams(rLayoutParams);

        btn = findViewById(R.id.btBack);
        rLayoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = 0;
        // Back and Shuffle take the leftmost column, three tile widths left of centre, at the top
        // and bottom rows.
        rLayoutParams.leftMargin = midPosition - btSize * 3 - btWidthSpace;
        btn.setLayoutParams(rLayoutParams);

        bt = findViewById(R.id.btShuffle);
        rLayoutParams = (RelativeLayout.LayoutParams) bt.getLayoutParams();
        rLayoutParams.width = btSize;
        rLayoutParams.height = btSize;
        rLayoutParams.topMargin = btSize * 2 + btHeightSpace;
        rLayoutParams.leftMargin = midPosition - btSize * 3 - btWidthSpace;
        bt.setLayoutParams(rLayoutParams);

        ImageView imBook = findViewById(R.id.ivBook);
        imBook.setOnClickListener(this);
    }

    // uruchamia udostępnianie reklam w aplikacji
    private void setupAds() {
        // The interstitial is set up only when ads are not removed; the rewarded video is set up
        // in every case, since it gives hints.
        if (!progress.adsRemoved) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_int));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // After the interstitial closes, the next ad is requested and the level
                    // advances. When checkEnteredWord shows this ad, this callback is the only
                    // thing that loads the next level.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    loadNextLevel();
                }
            });
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    // ładowanie reklamy typu video z nagrodą
    private void loadRewardedAd() {
        rewardedVideoAd.loadAd(getString(R.string.ad_reward), new AdRequest.Builder().build());
    }

    // start gry
    private void startGame() {
        // currentLevel has not been incremented yet, so the saved fields are looked up under the
        // index saveProgress uses (currentLevel - 1 once loadNextLevel has run).
        adShowCounter = 0;
        hintQueue = progress.loadRevealedFields(MainActivity.currentLevel);
        bonusWords = progress.loadBonusWords();
        loadNextLevel();
    }

    private void loadNextLevel() {

        // Only the timer is stopped; comboActive stays set, so revealSolution restarts the timer
        // from comboTimeLeft on the new level.
        if (comboActive && comboTimer != null) {
            comboTimer.cancel();
        }

        // solutionWords still holds the previous level's words here, which gives the number of row
        // IDs 100 + i to remove. This must run before the list is replaced below.
        if (solutionWords != null) {
            for (int i = 0; i < solutionWords.size(); i++) {
                View view = findViewById(100 + i);
                if (view != null) {
                    ViewManager parent = (ViewManager) view.getParent();
                    parent.removeView(view);
                }
            }
        }

        // The shared level index moves forward before anything is read for the level. Passing the
        // last level opens GameOverActivity and closes this one.
        MainActivity.currentLevel++;
        if (MainActivity.currentLevel >= MainActivity.levels.size()) {
            goToGameOver();
            return;
        }

        fetchSolvedCount(MainActivity.currentLevel);

        Bundle bundle = new Bundle();
        bundle.putString("level", Integer.toString(MainActivity.currentLevel));
        analytics.logEvent("level_start", bundle);


        letters = new ArrayList<>();

        // Only the first pyramid of each level is used, both for the letters and for the words.
        for (char ch : MainActivity.levels.get(MainActivity.currentLevel).pyramids.get(0).letters.toCharArray()) {
            letters.add(ch);
        }

        enteredWord = "";
        // Resets the six tile slots, the drawn lines and the button backgrounds from the previous
        // level.
        clearEntry();

        TextView tx = findViewById(R.id.txLevel);
        tx.setText(localizer.translate(progress.language, "level") + " " + Integer.toString(MainActivity.currentLevel + 1) + " z " + Integer.toString(MainActivity.levels.size()));

        foundWords = new ArrayList<>();
        // The opening reveal of every level is the program's turn, not only the first one's.
        playerTurn = true;
        // A fresh level starts with an empty bonus list; a resumed level keeps the list that
        // startGame loaded.
        if (hintQueue.size() == 0) {
            bonusWords = new ArrayList<>();
        }

        solutionWords = new ArrayList<>();
        // This runs while solutionWords is still empty, so the shuffle sound in shuffleLetters
        // stays silent when a level loads.
        shuffleLetters();
        solutionWords.addAll(MainActivity.levels.get(MainActivity.currentLevel).pyramids.get(0).words);

        View view = findViewById(R.id.llMain);

        for (int i = 0; i < solutionWords.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // The weight sum equals the word length, so each letter field in the row gets an equal
            // share.
            row.setWeightSum(solutionWords.get(i).length());
            row.setGravity(Gravity.CENTER);
            row.setId(i + 100);
            row.setPadding(1, 2, 1, 2);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout) view).addView(row);
        }

        // przygotowanie pól tekstowych (widoków) do wprowadzania liter
        int textId = 1000;  // ID pola: 1000 + numer litery * 100 + numer słowa
        int width = solutionWords.size();
        int fieldsCount = 0;
        for (int i = 0; i < solutionWords.size(); i++) {
            View wordRow = findViewById(100 + (i));

            for (int n = 0; n < solutionWords.get(i).length(); n++) {
                TextView txtView = new TextView(this);
                txtView.setText("");
                // Word 1, letter 2 gets ID 1201; word 0, letter 0 gets 1000.
                txtView.setId(textId + n * 100 + i);
                txtView.setTypeface(font);
                txtView.setTextColor(getResources().getColor(R.color.brown));
                // The field is invisible until the staggered appear animation, and tag 0 marks it
                // as hidden. revealHint and saveProgress read that tag.
                txtView.setAlpha(0);
                txtView.setTag(0);

                txtView.setGravity(Gravity.CENTER);
                txtView.setPadding(1, 1, 1, 1); // innerowy
                txtView.setBackground(getResources().getDrawable(R.drawable.block_light));
                fieldsCount++;
                // Fields shrink as the number of words grows: with a 1080 px width and 4 words,
                // 1080 / (6 * 1.5) = 120 px wide, 130 px high, with text of (120 + 10) / 2 = 65
                // px.
                int fieldSize = (int) (screenWidth / ((width + 2) * 1.5f));
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fieldSize + 10) / 2);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(fieldSize, fieldSize + 10);
                layoutParams.setMargins(2, 1, 2, 1); // zewnętrzny
                txtView.setLayoutParams(layoutParams);
                ((LinearLayout) wordRow).addView(txtView);
            }
        }

        // Total number of fields in the level; revealSolution opens a third of it at random on a
        // fresh level.
        final int fcount = fieldsCount;

        // pokazuje kolejno pola planszy, potem odtwarza postęp i odkrywa podpowiedzi
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int indx = 0;
                for (int i = 0; i < solutionWords.size(); i++) {
                    for (int n = 0; n < solutionWords.get(i).length(); n++) {
                        final TextView fieldToAnimate = findViewById(1000 + n * 100 + i);
                        if (fieldToAnimate != null) {
                            indx++;
                            final int step = indx;
                            new Handler().post(new Runnable() {
                                public void run() {
                                    // Each field starts 50 ms after the one before it, so the 10th
                                    // field appears after 500 ms.
                                    final int delay = step * 50;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewAnimator vAnimator = new ViewAnimator(MainGame.this);
                                            vAnimator.appear(fieldToAnimate, delay);
                                        }
                                    });
                                }
                            });
                        } else
                            break;
                    }
                }

                // On a resumed level the bar continues from the saved bonus progress.
                if (hintQueue.size() > 0) {
                    progressCount = progress.bonusProgress;
                }

                // While combo is active the combo bar is on screen, so the bonus bar is not
                // redrawn.
                if (!comboActive)
                    onProgressChanged();

                // Starts the reveal only after the appear animations have been scheduled; the
                // reveal itself waits another 1500 ms.
                revealSolution(fcount);
            }
        }, 500);
    }

    // pokaż pasek postępu bonusów
    private void showBonusProgress() {
        final ImageView imProgress = findViewById(R.id.imProgress);
        final ImageView imBonus = findViewById(R.id.imBonus);
        final ImageView imBackProgress = findViewById(R.id.imBackProgress);

        // Both bars, their back image and the icon slide out; when the slide ends the icon and the
        // visible bar are switched and slide back in.
        Animation aniMoveOut = AnimationUtils.loadAnimation(this, R.anim.progress_move_out);
        final Animation aniMoveIn = AnimationUtils.loadAnimation(this, R.anim.progress_move_in);
        imBackProgress.startAnimation(aniMoveOut);
        final ImageView imProgressCombo = findViewById(R.id.imProgressCombo);
        imProgressCombo.startAnimation(aniMoveOut);
        imProgress.startAnimation(aniMoveOut);
        imBonus.startAnimation(aniMoveOut);

        aniMoveOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shows the bonus icon and bar and hides the combo bar; showComboProgress does the
                // reverse.
                imBonus.setImageResource(R.drawable.im_bonus);
                imProgress.setVisibility(View.VISIBLE);
                imProgressCombo.setVisibility(View.GONE);
                imBackProgress.startAnimation(aniMoveIn);
                imProgress.startAnimation(aniMoveIn);
                imBonus.startAnimation(aniMoveIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // aktywuj pasek postępu czasu dla combo
    private void showComboProgress() {
        final ImageView imProgress = findViewById(R.id.imProgress);
        final ImageView imBonus = findViewById(R.id.imBonus);
        final ImageView imBackProgress = findViewById(R.id.imBackProgress);

        Animation aniMoveOut = AnimationUtils.loadAnimation(this, R.anim.progress_move_out);
        final Animation aniMoveIn = AnimationUtils.loadAnimation(this, R.anim.progress_move_in);
        imBackProgress.startAnimation(aniMoveOut);
        final ImageView imProgressCombo = findViewById(R.id.imProgressCombo);
        imProgressCombo.startAnimation(aniMoveOut);
        imProgress.startAnimation(aniMoveOut);
        imBonus.startAnimation(aniMoveOut);

        aniMoveOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imBonus.setImageResource(R.drawable.im_combo);
                imProgress.setVisibility(View.GONE);
                imProgressCombo.setVisibility(View.VISIBLE);
                imBackProgress.startAnimation(aniMoveIn);
                imProgressCombo.startAnimation(aniMoveIn);
                imBonus.startAnimation(aniMoveIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // wysyła zbiorcze statystyk do serwera statystyk (ile razy ukończona plansza)
    private void sendStats(int levelNum) {
        // Records one more completion of the level; the response is ignored and a failure is only
        // logged.
        String url = statsUrl.replace("$lv", Integer.toString(levelNum)).replace("$a", "put");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("STATS", String.valueOf(error.getMessage()));
                    }
                });
        requestQueue.add(stringRequest);
    }

    // odkrywa literę w podanej komórce planszy i sprawdza czy ukończono całe słowo
    final void revealLetter(final int fieldId) {
        // Does nothing unless hintQueue holds fields, so this path serves only the replay of saved
        // fields in revealSolution.
        if (hintQueue.size() > 0) {

            if (progress.soundOn) {
                soundEffects.play(SoundEffects.REVEAL);
            }

            // The field ID is decoded here. For 1302, wordIndex = 1302 % 100 = 2 and letterIndex =
            // (302 - 2) / 100 = 3. This only holds while a level has fewer than 100 words.
            final int wordIndex = fieldId % 100;
            final int letterIndex = ((fieldId - 1000) - (fieldId - 1000) % 100) / 100;
            final TextView tx = findViewById(fieldId);

            if (tx != null) {
                // The tag is set at once, before the delayed animation, so saveProgress and
                // revealHint already count this field as revealed.
                tx.setTag(1);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    // The field shrinks after 50 ms and its letter is filled in after 100 ms, when
                    // it grows back.
                    Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

                    public void run() {
                        tx.startAnimation(zoomOut);
                    }
                }, 50);

                new Handler().postDelayed(new Runnable() {

                    Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

                    public void run() {
                        tx.setText(Character.toString(solutionWords.get(wordIndex).charAt(letterIndex)));
                        tx.setBackground(getResources().getDrawable(R.drawable.block_green));
                        tx.startAnimation(zoomIn);

                        // The letters currently on the board for this word are read into
                        // enteredWord for the check, and the player's own entry is restored
                        // afterwards.
                        String tempWord = enteredWord;
                        enteredWord = "";

                        for (int i = 0; i < solutionWords.get(wordIndex).length(); i++) {
                            TextView txtView = findViewById(1000 + wordIndex + i * 100);
                            if (txtView != null)
                                enteredWord += txtView.getText().toString();
                        }
                        // Empty fields add nothing, so the lengths match only when every letter of
                        // the word is shown. Words of up to two letters are never checked this
                        // way.
                        if (enteredWord.length() > 2 && solutionWords.get(wordIndex).length() == enteredWord.length())
                            checkEnteredWord();
                        enteredWord = tempWord;
                    }
                }, 100);
            }
        }
    }

    // zapisz obecny stan gry
    private void saveProgress() {
        // Collects the ID of every field whose tag is 1; hidden fields have tag 0.
        ArrayList<Integer> revealedIndexes = new ArrayList<>();
        for (int i = 0; i < solutionWords.size(); i++) {
            for (int n = 0; n < solutionWords.get(i).length(); n++) {
                TextView tx = findViewById(1000 + n * 100 + i);
                if (tx != null) {
                    if ((int) tx.getTag() == 1)
                        revealedIndexes.add(tx.getId());
                }
            }
        }
        // Saved under currentLevel - 1, the index startGame will pass to loadRevealedFields,
        // together with the bonus bar count.
        progress.saveRevealedFields(revealedIndexes, MainActivity.currentLevel - 1, progressCount);
        progress.saveBonusWords(bonusWords);
    }

    // uruchamiane po zmianie wartości paska postępu
    final void onProgressChanged() {

        // rozwiń pasek postępu
        ImageView imProgress = findViewById(R.id.imProgress);
        ClipDrawable drawable = (ClipDrawable) imProgress.getDrawable();
        // ClipDrawable levels run from 0 to 10000, so with progressMax 20 each bonus word adds
        // 500; 7 words show 3500, 35% of the bar.
        int ratio = 10000 / progressMax;
        drawable.setLevel(progressCount * ratio);

        // Bar progress and the level index are saved on every change, not only when a hint is
        // earned.
        progress.bonusProgress = progressCount;
        progress.progressLevel = MainActivity.currentLevel - 1;
        progress.save();

        // A count of 0, as when a fresh level redraws the bar, plays no sound.
        if (progressCount < progressMax && progressCount > 0) {
            if (progress.soundOn) {
                soundEffects.play(SoundEffects.BONUS);
            }
        } else if (progressCount == progressMax) {
            if (progress.soundOn) {
                soundEffects.play(SoundEffects.HINT_EARNED);
            }
            // The earned hint is kept in PlayerProgress and saved just below together with the
            // reset count.
            progress.hints++;
            // The bar empties and the saved progress with it, so the next bonus word counts from 0.
            progressCount = 0;
            drawable.setLevel(0);
            progress.bonusProgress = progressCount;
            progress.save();

            // The bar bounce and hint-counter shake follow 500 ms later, after the bar has been
            // emptied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Handler().post(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    ImageView iv = findViewById(R.id.imProgress);
                                    ViewAnimator vAnimator = new ViewAnimator(MainGame.this);
                                    vAnimator.bounce(iv, 250);
                                    shakeHints();
                                }
                            });
                        }
                    });
                }
            }, 500);
        }
    }

    // selekcja klocka z ciągu liter - zostanie nim zbudowany wyraz
    private void selectTile(int index, Tile tile, Button button) {
        if (progress.vibrationOn) {
            vibrate();
        }
        // The slot at the button's index receives a copy of the position and ID, so
        // checkTouchOnTiles can reuse one Tile object for all six buttons.
        tiles.get(index).position.x = tile.position.x;
        tiles.get(index).position.y = tile.position.y;
        tiles.get(index).tileId = tile.tileId;
        // Letters are added in the order the finger reaches the tiles.
        enteredWord += button.getText();

        TextView tx = findViewById(R.id.txEntered);
        tx.setText(enteredWord);

        button.setBackground(getResources().getDrawable(R.drawable.block_orange));

        // The tile's centre becomes the next point of the line drawn on the board.
        board.addPoint(tiles.get(index).position);
        board.invalidate();
    }

    // wyjście z gry
    private void showQuitDialog() {

        if (progress.soundOn) {
            soundEffects.play(SoundEffects.DIALOG);
        }

        final Dialog dialog = new Dialog(this);
        font = Typeface.createFromAsset(getAssets(), "fonts/RussoOne-Regular.ttf");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by Back or an outside tap; only its two buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_yes_no);
        LinearLayout llOk = dialog.findViewById(R.id.llOkDialog);
        // Hides the dialog's single-OK row, leaving the yes and no buttons.
        llOk.setVisibility(View.GONE);
        Button bt = dialog.findViewById(R.id.btDialogNo);
        bt.setTypeface(font);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAnimator vAnimator = new ViewAnimator(appContext);
                vAnimator.restoreFullscreen();

                dialog.dismiss();
            }
        });
        bt.setText(localizer.translate(progress.language, "no"));

        bt = dialog.findViewById(R.id.btDialogYes);
        bt.setText(localizer.translate(progress.language, "yes"));
        bt.setTypeface(font);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAnimator vAnimator = new ViewAnimator(appContext);
                vAnimator.restoreFullscreen();
                dialog.dismiss();
                // Yes runs the activity's own back action, which leaves the game screen.
                onBackPressed();
            }
        });
        TextView tx = dialog.findViewById(R.id.txDialogQuestion);
        tx.setTypeface(font);
        tx.setText(localizer.translate(progress.language, "q_end_game"));

        tx = dialog.findViewById(R.id.txDialogCaption);
        tx.setTypeface(font);
        tx.setText(localizer.translate(progress.language, "question"));

        dialog.show();
    }

    // gdy skończyły się podpowiedzi
    private void showNoHintsDialog() {
        MessageDialog msg = new MessageDialog();
        // The message says a video can give hints only when a rewarded ad is loaded; otherwise
        // another message key is used.
        msg.show(MainGame.this, rewardedVideoAd != null && rewardedVideoAd.isLoaded() ? localizer.translate(progress.language, "no_more_hints") : localizer.translate(progress.language, "no_more_hints_no_ads"), localizer.translate(progress.language, "info"), 1);
    }

    // informacja o słowach bonusowych
    private void showInfoDialog() {
        InfoDialog info = new InfoDialog();
        // Passes the list of bonus words found so far to the dialog.
        info.show(this, bonusWords, "Informacja");
    }

    // na starcie poziomu odkrywa część liter albo przywraca zapisane pola, potem oddaje ruch graczowi
    final void revealSolution(final int levelWidth) {

        final Handler handler = new Handler();
        // An empty queue means a fresh level: a third of the fields are opened at random.
        // Otherwise the saved fields are opened again in the order they were saved.
        if (hintQueue.size() == 0) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    // This ends the opening: the player's words now count toward the streak, and a
                    // combo that was active continues its timer.
                    playerTurn = false;
                    if (comboActive)
                        startComboTimer();
                }
            };

            // With 14 fields, 14 / 3 = 4 random letters are revealed. With fewer than 3 fields
            // steps is 0, no reveal runs, so r never runs and playerTurn stays true.
            final int steps = levelWidth / 3;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < steps; i++) {
                        final int step = i;
                        // After the 1500 ms start delay, reveal i runs i * 100 ms later. The last
                        // one hands over play another second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                revealHint();
                                if (step == steps - 1) {
                                    handler.postDelayed(r, 1000);
                                }
                            }
                        }, (i * 100));
                    }
                }
            }, 1500);
        } else {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    playerTurn = false;
                    if (comboActive)
                        startComboTimer();
                }
            };

            // Every saved field is replayed, and each replay is also checked for a word it
            // completes, so a word that was solved counts as found again.
            final int steps = hintQueue.size();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < steps; i++) {
                        final int step = i;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                revealLetter(hintQueue.get(step));
                                if (step == steps - 1) {
                                    handler.postDelayed(r, 1000);
                                }
                            }
                        }, (i * 100));
                    }
                }
            }, 1500);
        }
    }

    final void revealHint() {

        // shakeHints also rewrites the hint counter, so the number shown after a hint is spent is
        // current.
        shakeHints();

        final ArrayList<Integer> fields2Fill = new ArrayList<>();

        for (int i = 0; i < solutionWords.size(); i++) {
            for (int n = 0; n < solutionWords.get(i).length(); n++) {
                TextView tx = findViewById(1000 + n * 100 + i);
                if (tx != null) {
                    // Only fields with tag 0, which are still hidden, can be picked; once every
                    // field is open the method does nothing more.
                    if ((int) tx.getTag() == 0) {
                        fields2Fill.add(tx.getId());
                    }
                }
            }
        }

        if (fields2Fill.size() > 0) {

            if (progress.soundOn) {
                soundEffects.play(SoundEffects.REVEAL);
            }

            Random rand = new Random();
            // Each hidden field has the same chance; the picked ID is decoded into word and letter
            // as in revealLetter.
            int k = rand.nextInt(fields2Fill.size());
            final int wordIndex = fields2Fill.get(k) % 100;
            final int letterIndex = ((fields2Fill.get(k) - 1000) - (fields2Fill.get(k) - 1000) % 100) / 100;

            final TextView tx = findViewById(fields2Fill.get(k));
            if (tx != null) {
                // Tagging before saveProgress makes the new field part of the saved state, so a
                // resumed level opens it again.
                tx.setTag(1);

                saveProgress();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

                    public void run() {
                        tx.startAnimation(zoomOut);
                    }
                }, 50);

                new Handler().postDelayed(new Runnable() {

                    Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

                    public void run() {
                        tx.setText(Character.toString(solutionWords.get(wordIndex).charAt(letterIndex)));
                        tx.setBackground(getResources().getDrawable(R.drawable.block_green));
                        tx.startAnimation(zoomIn);

                        String tempWord = enteredWord;
                        enteredWord = "";

                        for (int i = 0; i < solutionWords.get(wordIndex).length(); i++) {
                            TextView txtView = findViewById(1000 + wordIndex + i * 100);
                            if (txtView != null)
                                enteredWord += txtView.getText().toString();
                        }
                        if (enteredWord.length() > 2 && solutionWords.get(wordIndex).length() == enteredWord.length())
                            checkEnteredWord();
                        enteredWord = tempWord;
                    }
                }, 100);
            }
        }
    }

    /**
     * Shows a status text in the entry box for one second, then clears the entry and the tile
     * selection.
     */
    private void setEnteredWord(String message) {
        enteredWord = message;
        TextView tx = findViewById(R.id.txEntered);
        tx.setText(enteredWord);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // enteredWord holds the message text until this runs.
                enteredWord = "";
                clearEntry();
            }
        }, 1000);
    }

    /**
     * Reveals every letter of the word at the given index and saves progress after each letter.
     */
    private void revealWord(final int wordIndex) {

        for (int n = 0; n < solutionWords.get(wordIndex).length(); n++) {
            // For a 4-letter word the fields shrink at 0, 50, 100 and 150 ms, and their letters
            // appear at 0, 100, 200 and 300 ms.
            final TextView innerTx = findViewById(1000 + wordIndex + n * 100);
            final int i = n;
            if (innerTx != null) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

                    public void run() {
                        innerTx.startAnimation(zoomOut);
                    }
                }, i * 50);

                handler.postDelayed(new Runnable() {

                    Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

                    public void run() {
                        innerTx.setText(Character.toString(solutionWords.get(wordIndex).charAt(i)));
                        innerTx.setBackground(getResources().getDrawable(R.drawable.block_green));
                        // The tag is set only when the letter appears, and saveProgress runs each
                        // time, so the saved fields grow letter by letter.
                        innerTx.setTag(1);

                        innerTx.startAnimation(zoomIn);
                        saveProgress();
                    }

                }, i * 100);
            }
        }
    }

    // oferuje darmową podpowiedź w zamian za obejrzenie filmu
    private void offerFreeHint() {

        if (progress.soundOn) {
            soundEffects.play(SoundEffects.DIALOG);
        }

        final MessageDialog msg = new MessageDialog();
        msg.setResultListener(new DialogResultListener() {
            @Override
            public void onResult(String result) {
                // The video is shown only if the player accepts with result "1" and an ad is
                // loaded at that moment; the hints come later in onRewarded.
                if (result.equals("1") && rewardedVideoAd.isLoaded())
                    rewardedVideoAd.show();
            }
        });
        msg.show(MainGame.this, localizer.translate(progress.language, "free_hint"), localizer.translate(progress.language, "info"), 2);
    }

    /**
     * Shuffles the letters, clears any entry in progress and puts the first six letters on the
     * buttons.
     */
    private void shuffleLetters() {
        // No sound while solutionWords is empty, which is the case during loadNextLevel.
        if (progress.soundOn && solutionWords.size() > 0) {
            soundEffects.play(SoundEffects.SHUFFLE);
        }
        enteredWord = "";
        clearEntry();
        // Shuffling changes only the labels; the button tags stay 501 to 506, so tile IDs stay
        // with the buttons and not with the letters.
        Collections.shuffle(letters);
        Button bt = findViewById(R.id.btL1);
        bt.setText(letters.get(0).toString());
        bt = findViewById(R.id.btL2);
        bt.setText(letters.get(1).toString());
        bt = findViewById(R.id.btL3);
        bt.setText(letters.get(2).toString());
        bt = findViewById(R.id.btL4);
        bt.setText(letters.get(3).toString());
        bt = findViewById(R.id.btL5);
        bt.setText(letters.get(4).toString());
        bt = findViewById(R.id.btL6);
        bt.setText(letters.get(5).toString());
    }

    /**
     * Starts the BackgroundMusic service with a song index; this class uses 1 for normal play and
     * 3 for combo.
     */
    private void startMusic(int index) {

        Intent intent = new Intent(MainGame.this, BackgroundMusic.class);
        intent.putExtra("songindex", index);
        startService(intent);
    }

    private void stopMusic() {
        Intent intent = new Intent(MainGame.this, BackgroundMusic.class);
        stopService(intent);
    }

    /**
     * Shakes the hint button and counter and refreshes the counter from progress.hints; callers
     * use it after every change to the hint count.
     */
    private void shakeHints() {

        final Animation animationShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        Button btHints = findViewById(R.id.btHint);
        btHints.startAnimation(animationShake);
        TextView txHints = findViewById(R.id.txHints);
        txHints.setText(Integer.toString(progress.hints));
        txHints.startAnimation(animationShake);
    }

    // sprawdza czy klocek został użyty do ułożenia słowa na panelu do gry
    private boolean isTileUsed(Object tag) {

        // A view without a tag is never counted as used.
        if (tag == null)
            return false;
        else {
            boolean hit = false;
            for (int i = 0; i < tiles.size(); i++) {
                // A tile is used when its tag matches the ID in any of the six slots; empty slots
                // hold 0, so they match no button.
                if ((int) tag == tiles.get(i).tileId) {
                    hit = true;
                    break;
                }
            }
            return hit;
        }
    }

    /**
     * Counts solution words found in a row after the opening; reveals that happen before play is
     * handed over do not count.
     */
    private void incrementStreak() {
        if (!playerTurn) {
            streak++;
            // During combo each new word adds one hint and shows the combo message.
            if (comboActive) {
                progress.hints += 1;
                progress.save();
                shakeHints();
                enteredWord = getString(R.string.combo_hint);
                setEnteredWord(enteredWord);
            }
            // The third word in a row turns combo on. The word that starts combo gives no hint,
            // because comboActive was still false at the check above; the fourth word gives the
            // first one.
            if (!comboActive && streak >= 3) {
                comboActive = true;
                switchComboMode();
            }
        }
    }

    // sprawdza czy ułożone słowo pasuje do rozwiązania piramidy lub jest bonusowe
    private void checkEnteredWord() {
        boolean hit = false;
        boolean already = false;
        int idx = -1;
        // Solution words are matched first, so a word that is also in the bonus dictionary counts
        // as a solution word.
        for (int i = 0; i < solutionWords.size(); i++) {
            if (solutionWords.get(i).equals(enteredWord)) {
                hit = true;
                idx = i;
                // A repeated solution word sets already and is not revealed again.
                for (int j = 0; j < foundWords.size(); j++) {
                    if (foundWords.get(j).equals(enteredWord)) {
                        already = true;
                        break;
                    }
                }
                if (!already) {
                    foundWords.add(solutionWords.get(i));
                    revealWord(idx);
                }
                break;
            }
        }
        if (!hit) {
            boolean bonus = false;
            boolean bonusUncovered = false;
            // Only text that is not a solution word is searched in the shared bonus dictionary.
            for (int i = 0; i < MainActivity.bonusDictionary.size(); i++) {
                if (MainActivity.bonusDictionary.get(i).equals(enteredWord)) {
                    bonus = true;
                    for (int j = 0; j < bonusWords.size(); j++) {
                        if (bonusWords.get(j).equals(enteredWord)) {
                            bonusUncovered = true;
                            break;
                        }
                    }
                    break;
                }
            }
            // A new bonus word is saved at once, and below it also moves the bonus bar one step.
            if (bonus && !bonusUncovered) {
                bonusWords.add(enteredWord);
                progress.saveBonusWords(bonusWords);
            }
            // The wrong-word sound plays only for text that is neither a solution word nor a bonus
            // word.
            if (progress.soundOn && !bonus) {
                soundEffects.play(SoundEffects.WRONG_WORD);
            }

            if (bonus && !bonusUncovered) {
                progressCount++;
                onProgressChanged();
            }
            // Any word that is not a solution word, a bonus word included, ends an active combo or
            // resets the streak.
            if (comboActive) {
                endCombo();
            } else {
                streak = 0;
            }
            if (bonusUncovered)
                enteredWord = getString(R.string.bonus_word_exists);
            else
                enteredWord = bonus ? getString(R.string.bonus_word) : getString(R.string.word_not_exists_on_board);
            setEnteredWord(enteredWord);
        } else {
            if (progress.soundOn) {
                if (!already) {
                    // A newly found word plays its sound only after the opening; a repeated word
                    // plays its sound in every case.
                    if (!playerTurn) {
                        soundEffects.play(SoundEffects.WORD_FOUND);
                    }
                } else {
                    soundEffects.play(SoundEffects.WORD_REPEATED);
                }
            }
            if (!already) {
                incrementStreak();
                // The level is complete once every solution word is in foundWords.
                if (foundWords.size() == solutionWords.size()) {
                    // Emptying hintQueue makes the next loadNextLevel treat its level as fresh.
                    clearHints();
                    sendStats(MainActivity.currentLevel);
                    // adShowCounter goes up only when an interstitial is loaded. Starting from 0
                    // with an ad always loaded, completions 1 to 3 raise it to 3 and the 4th shows
                    // the ad and resets it to 0.
                    if (adShowCounter <= adInterval) {

                        if (interstitialAd != null && interstitialAd.isLoaded())
                            adShowCounter++;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadNextLevel();
                            }
                        }, 2500);
                    } else {
                        adShowCounter = 0;
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // No loadNextLevel here: the ad's onAdClosed listener in
                                    // setupAds advances the level.
                                    interstitialAd.show();
                                }
                            }, 2500);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadNextLevel();
                                }
                            }, 2500);
                        }
                    }
                }
                // The drag state is cleared whether or not the level is complete.
                enteredWord = "";
                clearEntry();
            } else {
                // Repeating a found word resets the streak and ends a combo.
                streak = 0;
                if (comboActive) {
                    endCombo();
                }
                enteredWord = getString(R.string.word_is_exists_on_board);
                setEnteredWord(enteredWord);
            }
        }
    }

    private void clearHints() {
        // Clearing the queue first makes the next level fresh; the bounce of the solved board
        // starts 500 ms later.
        hintQueue.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int indx = 0;
                for (int i = 0; i < solutionWords.size(); i++) {
                    for (int n = 0; n < solutionWords.get(i).length(); n++) {
                        final TextView fieldToAnimate = findViewById(1000 + n * 100 + i);
                        if (fieldToAnimate != null) {
                            indx++;
                            final int step = indx;
                            new Handler().post(new Runnable() {
                                public void run() {
                                    // Fields bounce 50 ms apart in row-by-row order.
                                    final int delay = step * 50;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewAnimator vAnimator = new ViewAnimator(MainGame.this);
                                            vAnimator.bounce(fieldToAnimate, delay);
                                        }
                                    });
                                }
                            });
                        } else
                            break;
                    }
                }
            }
        }, 500);
    }

    // czyści zaznaczenie klocków i okienko wpisywanego słowa
    private void clearEntry() {

        // Six empty slots, one per letter button, are made again so isTileUsed and selectTile can
        // address them by index.
        tiles.clear();
        for (int i = 0; i < 6; i++) {
            Tile tile = new Tile();
            tile.position.set(0, 0);
            tile.tileId = 0;
            tiles.add(tile);
        }
        board.clearPoints();
        board.invalidate();

        Button bt = findViewById(R.id.btL1);
        bt.setBackgroundResource(R.drawable.block_light);
        bt = findViewById(R.id.btL2);
        bt.setBackgroundResource(R.drawable.block_light);
        bt = findViewById(R.id.btL3);
        bt.setBackgroundResource(R.drawable.block_light);
        bt = findViewById(R.id.btL4);
        bt.setBackgroundResource(R.drawable.block_light);
        bt = findViewById(R.id.btL5);
        bt.setBackgroundResource(R.drawable.block_light);
        bt = findViewById(R.id.btL6);
        bt.setBackgroundResource(R.drawable.block_light);

        TextView tx = findViewById(R.id.txEntered);
        // Shows enteredWord as it is now, so callers set it first, usually to "".
        tx.setText(enteredWord);
    }

    /**
     * The direction depends on comboActive at call time. True fades the normal image out, switches
     * to song index 3 and starts a fresh 25 s timer. False fades it back and returns to song index
     * 1. The song changes only when sound is on, as in onStart.
     */
    private void switchComboMode() {

        final ImageView imCombo = findViewById(R.id.ivCombo);
        final ImageView imNormal = findViewById(R.id.ivNormal);

        Animation anim;
        if (comboActive) {
            anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            imNormal.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (progress.soundOn) {
                        stopMusic();
                        startMusic(3);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imNormal.setVisibility(View.GONE);
                    // The full 25 s timer starts only after the normal image has faded out.
                    comboTimeLeft = 25000;
                    startComboTimer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            anim = AnimationUtils.loadAnimation(appContext, R.anim.fade_in);
            imNormal.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imNormal.setVisibility(View.VISIBLE);
                    if (progress.soundOn) {
                        stopMusic();
                        startMusic(1);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void endCombo() {
        if (comboTimer != null) {
            comboTimer.cancel();
        }
        // comboActive must be false before switchComboMode runs, or it would take the combo-on
        // branch and start a new timer.
        streak = 0;
        showBonusProgress();
        comboActive = false;
        switchComboMode();
    }

    private void startComboTimer() {
        // The slide to the combo bar runs only when a fresh 25000 ms timer starts; a timer resumed
        // after a level change keeps the bar as it is.
        if (comboTimeLeft == 25000) {
            showComboProgress();
        }
        final ImageView imProgress = findViewById(R.id.imProgressCombo);
        // Ticks every 100 ms for the time that is left.
        comboTimer = new CountDownTimer(comboTimeLeft, 100) {
            public void onTick(long millisUntilFinished) {

                ClipDrawable drawable = (ClipDrawable) imProgress.getDrawable();
                // The bar is measured against the full 25000 ms: with 12500 ms left it is set to
                // 5000, half full.
                drawable.setLevel((int) (millisUntilFinished / 25000f * 10000f));

                // Keeping the time left lets loadNextLevel cancel this timer and revealSolution
                // start another one with the remaining time.
                comboTimeLeft = millisUntilFinished;
                if (!comboActive) {
                    try {
                        finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }

            public void onFinish() {
                // When time runs out, combo ends as in endCombo, but the timer that just finished
                // is not cancelled.
                streak = 0;
                comboActive = false;
                showBonusProgress();
                switchComboMode();
            }
        }.start();
    }

    // sprawdza czy przy obecnej pozycji kursora można dokonać selekcji klocka
    private void checkTouchOnTiles(float offsetX, float offsetY, float x, float y) {

        // Button bounds are mapped into the tile area's coordinates, the same ones as the local
        // touch point passed in as x and y.
        RelativeLayout rlBlocks = findViewById(R.id.rlBlocks);
        Tile tile = new Tile();



        Button b = findViewById(R.id.btL1);

        // Only tiles not yet in the word are tested, so crossing a tile again during one drag adds
        // no second letter.
        if (b != null && !isTileUsed(b.getTag())) {
            Rect bounds = new Rect();

            b.getDrawingRect(bounds);

            rlBlocks.offsetDescendantRectToMyCoords(b, bounds);

            // A hit includes the edges of the button's rectangle. One touch point can select more
            // than one tile only if their rectangles overlap.
            if (!(x < bounds.left || x > bounds.left + bounds.width() || y < bounds.top || y > bounds.top + bounds.height())) {
                tile.position.x = (int) bounds.exactCenterX();
                tile.position.y = (int) bounds.exactCenterY();
                tile.tileId = (int) b.getTag();
                selectTile(0, tile, b);
            }
        }

        b = findViewById(R.id.btL2);
        if (b != null && !isTileUsed(b.getTag())) {
            Rect bounds = new Rect();
            b.getDrawingRect(bounds);
            rlBlocks.offsetDescendantRectToMyCoords(b, bounds);
            if (!(x < bounds.left || x > bounds.left + bounds.width() || y < bounds.top || y > bounds.top + bounds.height())) {
                tile.position.x = (int) bounds.exactCenterX();
                tile.position.y = (int) bounds.exactCenterY();
                tile.tileId = (int) b.getTag();
                selectTile(1, tile, b);
            }
        }

        b = findViewById(R.id.btL3);

        if (b != null && !isTileUsed(b.getTag())) {
            Rect bounds = new Rect();
            b.getDrawingRect(bounds);
            rlBlocks.offsetDescendantRectToMyCoords(b, bounds);
            if (!(x < bounds.left || x > bounds.left + bounds.width() || y < bounds.top || y > bounds.top + bounds.height())) {
                tile.position.x = (int) bounds.exactCenterX();
                tile.position.y = (int) bounds.exactCenterY();
                tile.tileId = (int) b.getTag();
                selectTile(2, tile, b);
            }
        }

        b = findViewById(R.id.btL4);
        if (b != null && !isTileUsed(b.getTag())) {
            Rect bounds = new Rect();
            b.getDrawingRect(bounds);
            rlBlocks.offsetDescendantRectToMyCoords(b, bounds);
            if (!(x < bounds.left || x > bounds.left + bounds.width() || y < bounds.top || y > bounds.top + bounds.height())) {
                tile.position.x = (int) bounds.exactCenterX();
                tile.position.y = (int) bounds.exactCenterY();
                tile.tileId = (int) b.getTag();
                selectTile(3, tile, b);
            }
        }

        b = findViewById(R.id.btL5);
        if (b != null && !isTileUsed(b.getTag())) {
            Rect bounds = new Rect();
            b.getDrawingRect(bounds);
            rlBlocks.offsetDescendantRectToMyCoords(b, bounds);
            if (!(x < bounds.left || x > bounds.left + bounds.width() || y < bounds.top || y > bounds.top + bounds.height())) {
                tile.position.x = (int) bounds.exactCenterX();
                tile.position.y = (int) bounds.exactCenterY();
                tile.tileId = (int) b.getTag();
                selectTile(4, tile, b);
            }
        }

        b = findViewById(R.id.btL6);
        if (b != null && !isTileUsed(b.getTag())) {
            Rect bounds = new Rect();
            b.getDrawingRect(bounds);
            rlBlocks.offsetDescendantRectToMyCoords(b, bounds);
            if (!(x < bounds.left || x > bounds.left + bounds.width() || y < bounds.top || y > bounds.top + bounds.height())) {
                tile.position.x = (int) bounds.exactCenterX();
                tile.position.y = (int) bounds.exactCenterY();
                tile.tileId = (int) b.getTag();
                selectTile(5, tile, b);
            }
        }
    }

    /**
     * Opens GameOverActivity and closes this activity, so Back does not return to a game that has
     * run out of levels.
     */
    private void goToGameOver() {
        Intent intent = new Intent(this, GameOverActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches by view ID; setupViews registers this listener on the hint, shuffle, back, video
     * and book views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btHint:
                // One stored hint is spent and saved before revealHint opens a random hidden
                // field.
                if (progress.hints > 0) {
                    progress.hints--;
                    progress.save();
                    revealHint();

                } else {
                    showNoHintsDialog();
                }
                break;
            case R.id.btRetry:
                startGame();
                break;
            case R.id.btVideo:
                offerFreeHint();
                break;
            case R.id.btShuffle:
                shuffleLetters();
                break;
            case R.id.btBack:
                showQuitDialog();
                break;
            case R.id.ivBook:
                showInfoDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_game);
        // appContext and progress must be set before setupViews, which reads the hint count and
        // creates the board view.
        appContext = this;
        analytics = FirebaseAnalytics.getInstance(this);
        soundEffects = new SoundEffects(this);
        progress = new PlayerProgress(this);
        localizer = new Localizer();
        font = Typeface.createFromAsset(getAssets(), "fonts/RussoOne-Regular.ttf");

        updateScreenSize();
        // The request queue must exist before startGame, because loading a level fetches the
        // solver count.
        requestQueue = Volley.newRequestQueue(this);
        setupViews();
        setupAds();
        // startGame runs after setupViews so that clearEntry and shuffleLetters find the board and
        // the buttons.
        startGame();
    }

    @Override
    protected void onDestroy() {
        // Besides the ad, a running combo timer is cancelled so it stops ticking after the
        // activity is gone.
        rewardedVideoAd.destroy(this);
        if (comboTimer != null) {
            comboTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        rewardedVideoAd.pause(this);
        // Music is stopped only when sound is on, matching onStart, which starts it only then.
        if (progress.soundOn) {
            stopMusic();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        rewardedVideoAd.resume(this);
        super.onResume();

        // Fullscreen is restored on every return to this screen.
        ViewAnimator vAnimator = new ViewAnimator(this);
        vAnimator.restoreFullscreen();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Raw screen coordinates are used only for the touch offsets and last position; tile hit
        // tests use the coordinates local to the tile area.
        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();

        float bx = motionEvent.getX();
        float by = motionEvent.getY();

        int action = motionEvent.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // Down falls through to Move, so the first touch can already select a tile.
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:

                // This cast requires the tile area's parent to be a LinearLayout.
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                touchOffsetX = x - lParams.leftMargin;
                touchOffsetY = y - lParams.topMargin;
                checkTouchOnTiles(x - lastTouchX, y - lastTouchY, bx, by);

                break;
            case MotionEvent.ACTION_UP:

                // Words of two or more letters are checked; a single letter or none just resets
                // the entry.
                if (enteredWord.length() > 1) {
                    checkEnteredWord();
                } else {
                    enteredWord = "";
                    clearEntry();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }

        // The last position is stored for every event, handled or not.
        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        ImageButton btn = findViewById(R.id.btVideo);
        // The video button appears only while a rewarded ad is ready, with a bounce.
        btn.setVisibility(View.VISIBLE);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        BounceInterpolator interpolator = new BounceInterpolator(0.1, 20);
        myAnim.setInterpolator(interpolator);
        btn.startAnimation(myAnim);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        ImageButton btn = findViewById(R.id.btVideo);
        // A closed video hides the button and requests the next ad; the button comes back when
        // that ad loads.
        btn.setVisibility(View.GONE);
        loadRewardedAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Each watched video gives five hints, saved at once.
        progress.hints += 5;
        progress.save();

        shakeHints();

        ImageButton btn = findViewById(R.id.btVideo);
        btn.setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // With no ad loaded the button stays hidden, and showNoHintsDialog shows its message
        // without a video offer.
        ImageButton btn = findViewById(R.id.btVideo);
        btn.setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The song matches the current mode, so a combo still running after returning to the app
        // keeps the combo song.
        if (progress.soundOn)
            startMusic(comboActive ? 3 : 1);
    }
}
