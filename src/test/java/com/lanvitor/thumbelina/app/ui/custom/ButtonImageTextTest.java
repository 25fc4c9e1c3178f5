/*
 * Builds a ButtonImageText in code from an attribute set that gives it a label and normal and
 * active colours and images. It checks that setActive swaps both the image and the text colour, in
 * each direction. Images are compared by the resource they were created from. Colours are compared
 * by parsing the same strings given as attributes.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonImageTextTest {

    @Test
    public void setActiveShowsTheActiveSetAndFalseTheNormalOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each state gets a different image and colour, so every assertion can tell which set is
        // showing.
        ButtonImageText button = new ButtonImageText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColorNormal, "#333333")
                .addAttribute(R.attr.textColorActive, "#FF7F00")
                .addAttribute(R.attr.imageNormal, "@drawable/collection_off")
                .addAttribute(R.attr.imageActive, "@drawable/collection_normal")
                .addAttribute(R.attr.text, "收藏")
                .build());
        ImageView image = (ImageView) button.findViewById(R.id.custom_buttonimagetext_image);
        TextView text = (TextView) button.findViewById(R.id.custom_buttonimagetext_text);
        assertEquals(R.drawable.collection_off, shadowOf(image.getDrawable()).getCreatedFromResId());

        button.setActive(true);
        assertEquals(R.drawable.collection_normal, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#FF7F00"), text.getCurrentTextColor());
        // Going back to false after true checks the return path, not only the starting state.
        button.setActive(false);
        assertEquals(R.drawable.collection_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#333333"), text.getCurrentTextColor());
    }
}
