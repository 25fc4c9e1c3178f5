/*
 * A vertical A to Z index whose touch handling and drawing share one layout: barHeight split into
 * 26 equal cells. A touch picks a cell, records it in chosen, shows the letter in the overlay and
 * scrolls the list to the position stored in alphaIndexer. Lifting or cancelling clears chosen and
 * hides the overlay. init, setListView and setAlphaIndexer may come in any order, because each
 * dependent step checks for null or a missing entry first.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.model.BrandNodeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The A-Z index beside a brand list. Touching a letter shows it in the overlay TextView and moves
 * the list to the letter's header row. Touch y maps to a letter over the height given by
 * set_height (the view's own height until then); the letters are drawn over the same height.
 */
public class QuickAlphabeticBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private static final int COLOR_LETTER = Color.rgb(0x66, 0x66, 0x66);
    private static final int COLOR_LETTER_CHOSEN = Color.rgb(0xff, 0x88, 0x00);
    private static final int COLOR_TOUCHED_BACKGROUND = Color.argb(0x40, 0x00, 0x00, 0x00);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView overlay;
    private ListView listView;
    /**
     * Letter to the list position of its header row.
     */
    private Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    /**
     * Explicit height from set_height; 0 means the measured height is used.
     */
    private int height;
    /**
     * Index of the touched letter, or -1 when no finger is down. It drives the highlight in onDraw
     * and skips repeat work while the finger stays in one cell.
     */
    private int chosen = -1;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The TextView that shows the touched letter. It is hidden until a letter is touched.
     */
    public void init(TextView overlay) {
        this.overlay = overlay;
        overlay.setVisibility(View.INVISIBLE);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Indexes the letter header rows (NODE_TYPE_LETTER) of the list's data by their names. Other
     * rows, such as a leading "all" row with no name, are skipped.
     */
    public void setAlphaIndexer(List<BrandNodeModel> nodes) {
        // A fresh map on each call, so letters from an earlier data set never point into the new
        // one. Indexes go straight to setSelection, so they match list rows only when nodes is the
        // adapter's data in the same order.
        alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < nodes.size(); i++) {
            BrandNodeModel node = nodes.get(i);
            if (node != null && node.getType() == BrandNodeModel.NODE_TYPE_LETTER && node.getName() != null
                    && !alphaIndexer.containsKey(node.getName())) {
                alphaIndexer.put(node.getName(), i);
            }
        }
    }

    public void set_height(int height) {
        this.height = height;
        invalidate();
    }

    private int barHeight() {
        return height > 0 ? height : getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Before the first layout there is no height; the touch is still consumed so the
                // gesture stays with this view.
                if (barHeight() <= 0) {
                    return true;
                }
                // Example: height 520 px and y 130 give 130 / 520 * 26 = 6.5, truncated to 6, the
                // letter G.
                int index = (int) (event.getY() / barHeight() * LETTERS.length);
                // A finger dragged above or below the bar gives a negative or too-large index;
                // clamping pins it to A or Z instead of ending the selection.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != chosen) {
                    chosen = index;
                    String letter = LETTERS[index];
                    if (overlay != null) {
                        overlay.setText(letter);
                        overlay.setVisibility(View.VISIBLE);
                    }
                    // A letter with no header row only updates the overlay; the list stays where
                    // it is.
                    Integer position = alphaIndexer.get(letter);
                    if (position != null && listView != null) {
                        listView.setSelection(position);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 also means the next touch on the same letter scrolls the list
                // again.
                chosen = -1;
                if (overlay != null) {
                    overlay.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chosen != -1) {
            canvas.drawColor(COLOR_TOUCHED_BACKGROUND);
        }
        float cell = (float) barHeight() / LETTERS.length;
        // Text is 80 percent of a cell but never above 12 sp, so a tall bar keeps small letters
        // and a short bar shrinks them to fit.
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? COLOR_LETTER_CHOSEN : COLOR_LETTER);
            // ascent is negative, so this puts the baseline where the glyph is centred in cell i;
            // for example, a cell of 20 with ascent -11 and descent 3 gives 20 * i + 14.
            float y = cell * i + (cell - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }
}
