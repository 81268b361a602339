/*
 * Custom view that paints a repeated, slanted text watermark over a fixed light background color.
 * The text, size and color come from the MCSpecializedBackgroundView attributes, with defaults
 * when they are absent. onDraw rotates the canvas 20 degrees counterclockwise and fills it with
 * staggered rows of the text, deriving how many rows and entries per row to draw from the view's
 * size.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.telbevik.meijia.partner.R;
import com.telbevik.meijia.partner.logging.Logger;

public class SpecializedBackgroundView extends View {

    private Paint  paint;
    private String text;
    private int    textSize;
    private int    textColor;

    public SpecializedBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public SpecializedBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        paint = new Paint();
        // With no attributes, the text becomes a single space and the size 50px. With attributes,
        // an empty or missing text also falls back to a space, so the length arithmetic in onDraw
        // always divides by a positive width.
        if (attrs == null) {
            text = " ";
            textSize = 50;
            textColor = 0xFFF4F5F5;
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MCSpecializedBackgroundView);
            text = a.getString(R.styleable.MCSpecializedBackgroundView_text);
            text = TextUtils.isEmpty(text) ? " " : text;
            textSize = a.getDimensionPixelSize(R.styleable.MCSpecializedBackgroundView_textSize, 50);
            textColor = a.getColor(R.styleable.MCSpecializedBackgroundView_textColor, 0xFFCDCDCD);
            a.recycle();
        }


        setBackgroundColor(0xFFF5F6F7);

        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // 每段文字之后留出2个字符宽的间隔
        int w = getWidth();
        int h = getHeight();
        int walk = 0;
        if (w >= h) {
            walk = w;
        } else {
            walk = h;
        }
        // Diagonal of a square whose side is the longer view edge. For a 1000x600 view with text
        // "AB" at size 50, this is about 1414.2, each entry spans (2+2)*50 = 200px, so num = 7 * 2
        // = 14 entries per row.
        double hypotenuse = Math.sqrt(Math.pow(walk, 2) * 2);
        int num = (int) (hypotenuse / ((text.length() + 2) * textSize)) * 2;
        num = num < 1 ? 1 : num;

        // Rows are 2 text sizes apart along the view diagonal; the same 1000x600 example gives
        // 1166.2 / 100, so 11 rows.
        int col = (int) (Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2)) / (2 * textSize));
        col = col < 1 ? 1 : col;
        Logger.log("num is " + num + ":" + col);
        canvas.rotate(-20);
        for (int i = 0; i < col; i++) {
            for (int j = 0; j < num; j++) {
                // Each row shifts 3 text sizes left so the entries stagger; row 1, entry 0 in the
                // example draws at x = -150, y = 150.
                canvas.drawText(text, j * (text.length() + 2) * textSize - i * 3 * textSize, textSize + 2 * textSize * i, paint);
            }
        }

    }
}
