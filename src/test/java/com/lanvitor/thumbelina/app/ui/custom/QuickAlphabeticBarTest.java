/*
 * Builds a QuickAlphabeticBar over a ListView whose setSelection only records the positions it is
 * asked for. It feeds the bar a brand-node list with an all row, letter headers and one brand,
 * then touches letter cells by their y position. The overlay TextView given to init shows the
 * touched letter while the finger is down and hides when it lifts.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.model.BrandNodeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A touched letter moves the list to that letter's header row, past an unnamed "all" row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickAlphabeticBarTest {

    /**
     * Holds the positions passed to setSelection, in order. The test compares the whole list as
     * text.
     */
    private final List<Integer> selections = new ArrayList<Integer>();

    private static BrandNodeModel node(int type, String name) {
        BrandNodeModel node = new BrandNodeModel();
        node.setType(type);
        node.setName(name);
        return node;
    }

    /**
     * Touches the middle of a letter's cell on a bar 260 px high, 10 px a letter.
     */
    private static void touch(QuickAlphabeticBar bar, int action, char letter) {
        // y is (letter - 'A') * 10 + 5, so B is at 15, C at 25 and D at 35, each in the middle of
        // its cell.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, (letter - 'A') * 10 + 5, 0));
    }

    @Test
    public void touchingALetterShowsItAndSelectsItsHeaderRow() {
        Context context = RuntimeEnvironment.getApplication();
        List<BrandNodeModel> nodes = new ArrayList<BrandNodeModel>();
        nodes.add(node(BrandNodeModel.NODE_TYPE_ALL, null));
        nodes.add(node(BrandNodeModel.NODE_TYPE_LETTER, "A"));
        nodes.add(node(BrandNodeModel.NODE_TYPE_BRAND, "奥迪"));
        nodes.add(node(BrandNodeModel.NODE_TYPE_LETTER, "B"));
        nodes.add(node(BrandNodeModel.NODE_TYPE_LETTER, "D"));

        ListView list = new ListView(context) {
            @Override
            public void setSelection(int position) {
                selections.add(position);
            }
        };
        TextView overlay = new TextView(context);
        QuickAlphabeticBar bar = new QuickAlphabeticBar(context, null);
        bar.init(overlay);
        bar.setListView(list);
        bar.setAlphaIndexer(nodes);
        // set_height gives the bar the 260 px that the touch positions assume: 26 letters of 10 px
        // each.
        bar.set_height(260);

        touch(bar, MotionEvent.ACTION_DOWN, 'B');
        assertEquals("B", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A letter with no brands moves nothing.
        touch(bar, MotionEvent.ACTION_MOVE, 'C');
        touch(bar, MotionEvent.ACTION_MOVE, 'D');
        // B's header is node 3 and D's is node 4 in the list above. C has no header, so only two
        // positions are recorded.
        assertEquals("[3, 4]", selections.toString());

        touch(bar, MotionEvent.ACTION_UP, 'D');
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }
}
