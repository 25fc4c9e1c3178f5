/*
 * Fills the whole canvas with one color parsed from a color string; for white given as "#ffffff",
 * draw also strokes a 1 dp gray outline over the same rectangle.
 */
package com.lanvitor.thumbelina.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * 颜色绘制
 */
public class TLColorShape extends Shape {
    int color;
    Context context;
    int boarderColor;
    boolean hasBoarder = false;

    public TLColorShape(Context context, String color) {
        this.color = Color.parseColor(color);
        this.context = context;
        // Only the exact text "#ffffff" in any letter case turns on the border; "#FFFFFFFF" or
        // "white" also parse to white but get no border.
        if(color.equalsIgnoreCase("#ffffff")){
            hasBoarder = true;
            this.boarderColor = Color.parseColor("#cccccc");
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),paint);
        // The stroke is centred on the canvas edge, so half its width falls outside the bounds.
        if (hasBoarder){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(TLCommenUtil.Dp2Px(context, 1.0f));
            paint.setColor(boarderColor);
            canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),paint);
        }
    }
}
