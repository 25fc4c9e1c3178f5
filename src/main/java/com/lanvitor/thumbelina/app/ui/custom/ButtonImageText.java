/*
 * A clickable image-and-text button with two looks, normal and active, each made of a text colour,
 * a background colour and an image. The constructor reads both looks and the starting state from
 * XML attributes and applies one of them. setActive later switches between the stored looks
 * without reading the attributes again.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.thumbelina.app.R;

public class ButtonImageText extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    /**
     * Colours and drawable ids of both looks, read once in the constructor and reused by
     * setActive.
     */
    int textColorNormal;
    int textColorActive;

    int backgroundNormal;
    int backgroundActive;

    int imageNormal;
    int imageActive;

    private View view;

    @SuppressWarnings("deprecation")
    public ButtonImageText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With attachToRoot true, inflate returns the root it attached to, so view is this layout
        // and setActive colours the same background as the constructor.
        view = LayoutInflater.from(context).inflate(R.layout.custom_buttonimagetext, this, true);
        // Attributes are read by index, so indices 0 to 7 follow the attribute order in the
        // ButtonImageText styleable. An absent colour or image reads as 0, and an absent flag
        // reads as false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonImageText);

        textColorNormal = typedArray.getColor(0, 0);
        textColorActive = typedArray.getColor(1, 0);

        backgroundNormal = typedArray.getColor(2, 0);
        backgroundActive = typedArray.getColor(3, 0);

        imageNormal = typedArray.getResourceId(4, 0);
        imageActive = typedArray.getResourceId(5, 0);

        String text = typedArray.getString(6);
        boolean isActive = typedArray.getBoolean(7, false);
        // All values are already copied into fields, so the array is returned to the pool here; it
        // must not be read after this.
        typedArray.recycle();

        imageView = (ImageView) view.findViewById(R.id.custom_buttonimagetext_image);
        textView = (TextView) view.findViewById(R.id.custom_buttonimagetext_text);

        textView.setText(text);

        if(isActive){

            imageView.setImageDrawable(this.getResources().getDrawable(imageActive));
            textView.setTextColor(textColorActive);
            this.setBackgroundColor(backgroundActive);
        }
        else{
            imageView.setImageDrawable(this.getResources().getDrawable(imageNormal));
            textView.setTextColor(textColorNormal);
            this.setBackgroundColor(backgroundNormal);
        }

        // Clickable and focusable, so it takes taps and focus like a button.
        setClickable(true);
        setFocusable(true);

        setOrientation(VERTICAL);
    }

    /**
     * Passing true applies the active image, colour and background, and false applies the normal
     * set, as the isActive attribute does.
     */
    public void setActive(boolean isActive){

        if(!isActive){

            imageView.setImageDrawable(this.getResources().getDrawable(imageNormal));
            textView.setTextColor(textColorNormal);
            view.setBackgroundColor(backgroundNormal);
        }
        else{

            imageView.setImageDrawable(this.getResources().getDrawable(imageActive));
            textView.setTextColor(textColorActive);
            view.setBackgroundColor(backgroundActive);
        }
    }
}
