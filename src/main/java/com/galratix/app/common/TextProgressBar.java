/*
 * A progress bar that draws a line of text over itself: setText stores the text and asks for a
 * redraw, and onDraw paints the bar, then the text.
 */
package com.galratix.app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 進捗テキストを重ねて表示するプログレスバー.
 */
public class TextProgressBar extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text is centred across the width; height/2 is its baseline, so it sits just above
        // the middle.
        canvas.drawText(mText, (getWidth() - mPaint.measureText(mText)) / 2, getHeight() / 2f, mPaint);
    }
}
