package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the fancybuttons library's button (not served here): an icon glyph beside a
 * text, both white, in a clickable row. The text comes from android:text or setText.
 */
public class FancyButton extends LinearLayout {

    private final TextView iconView;
    private final TextView textView;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        iconView = new TextView(context);
        textView = new TextView(context);
        iconView.setTextColor(0xFFFFFFFF);
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(24, 0, 24, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        textView.setText(a.getText(0));
        a.recycle();
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        setTextGravity(Gravity.CENTER);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Sets the glyph as plain text only; the library also draws it in its bundled icon font, which
     * this stub never loads.
     */
    public void setIconResource(String glyph) {
        iconView.setText(glyph);
    }

    public void setIconPadding(int left, int top, int right, int bottom) {
        iconView.setPadding(left, top, right, bottom);
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }
}
