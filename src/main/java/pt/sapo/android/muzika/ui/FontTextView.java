/*
 * Text view that applies a typeface chosen by a fontType layout attribute and can upper-case all
 * text set on it. It also offers a static helper that predicts the pixel height and line count of
 * given text laid out at a given size within the screen width.
 */
package pt.sapo.android.muzika.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.utils.Font;

public class FontTextView extends TextView {
    public FontTextView(Context context)
    {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private int originalHeight;

    /**
     * In the layout editor, attributes are skipped and defaults apply. The font defaults to
     * REGULAR when fontType is absent. The parent constructor has already set the XML text while
     * capitalize was still false, so the text is set again once capitalize is read, which
     * upper-cases it.
     */
    public FontTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        if(!this.isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontStyle);
            customFont = Font.FontType.fromValue(a.getInteger(R.styleable.FontStyle_fontType, Font.FontType.REGULAR.value()));
            Typeface tf = Font.getOpenSansTypeface(getContext(), customFont);
            setTypeface(tf, Typeface.NORMAL);

            TypedArray a2 = context.obtainStyledAttributes(attrs, R.styleable.CapitalizeStyle);
            capitalize = a2.getBoolean(R.styleable.CapitalizeStyle_capitalize, false);
            if (capitalize) {
                setText(getText().toString());
            }
            a.recycle();
            a2.recycle();
        }

    }

    private Font.FontType customFont;
    private boolean capitalize;

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Upper-casing uses Locale.ENGLISH, so the result does not depend on the device locale.
        // Converting to String drops any spans; null passes through unchanged.
        super.setText(capitalize && text != null ? text.toString().toUpperCase(Locale.ENGLISH) : text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is replaced only when originalHeight is positive; at zero the normal
        // measurement stands.
        if (originalHeight > 0)
            setMeasuredDimension(widthMeasureSpec, originalHeight);
    }

    /**
     * Cached on the first call; later calls reuse those metrics whatever context they pass.
     */
    private static DisplayMetrics metrics;

    /**
     * Lays the text out in a throwaway TextView at textSize dp, at most screen-width wide with
     * unbounded height. It returns the measured height in pixels first and the line count second.
     */
    public static Pair<Integer, Integer> getHeight(Context context, CharSequence text, int textSize, Typeface typeFace) {

        if(metrics == null)
            metrics = context.getResources().getDisplayMetrics();

        TextView textView = new TextView(context);
        textView.setTypeface(typeFace);
        textView.setText(text, BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        // Use the screen width as the maximum available width
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                metrics.widthPixels,
                View.MeasureSpec.AT_MOST);

        // No restrictions for a height
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        return new Pair<>(textView.getMeasuredHeight(), textView.getLineCount());
    }
}
