/*
 * Draws an orange, round-capped line of width 12 through the points added so far, one segment for
 * each pair of consecutive points.
 */
package com.melsavo.word_pyramid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

// plansza: rysuje ścieżkę przez wybrane klocki
public class BoardView extends View {

    private final java.util.ArrayList<Point> points = new java.util.ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoardView(Context context) {
        super(context);
        paint.setColor(Color.rgb(255, 140, 0));
        paint.setStrokeWidth(12);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Adding or clearing only changes the list; the screen shows the change at the next draw of
     * the view.
     */
    public void addPoint(Point point) {
        points.add(point);
    }

    public void clearPoints() {
        points.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting at 1 joins point i-1 to point i, so zero or one point draws nothing and three
        // points draw two segments.
        for (int i = 1; i < points.size(); i++) {
            canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y, paint);
        }
    }
}
