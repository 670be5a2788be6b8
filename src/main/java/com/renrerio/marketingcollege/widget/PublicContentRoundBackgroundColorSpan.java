/*
 * Replacement span that draws its text in one color over a rounded rectangle of another color.
 * getSize and draw compute the same width, so layout and painting agree.
 */
package com.renrerio.marketingcollege.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 公告标签：圆角背景色 + 文字颜色
 */
public class PublicContentRoundBackgroundColorSpan extends ReplacementSpan {
    private final int bgColor;
    private final int textColor;

    public PublicContentRoundBackgroundColorSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // 左右各留半个字高的内边距
        return (int) (paint.measureText(text, start, end) + paint.getTextSize());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        float width = paint.measureText(text, start, end) + paint.getTextSize();
        // The corner radius is a third of the text size, e.g. 12 px for 36 px text.
        float radius = paint.getTextSize() / 3;
        paint.setColor(bgColor);
        // The background spans the full line height from top to bottom, not just the glyphs.
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, paint);
        paint.setColor(textColor);
        // The text starts half a text size in, matching the padding added in getSize. For 36 px
        // text and 100 px of glyphs, the box is 136 px wide and the text begins at x + 18.
        canvas.drawText(text, start, end, x + paint.getTextSize() / 2, y, paint);
        // Restores the incoming paint color, since the same Paint goes on to draw the rest of the
        // line.
        paint.setColor(color);
    }
}
