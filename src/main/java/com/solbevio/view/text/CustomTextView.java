package com.solbevio.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; layouts name it, and it shows text as a TextView does.
 */
public class CustomTextView extends TextView {

    /**
     * The only constructor takes an AttributeSet, so code can only get this view by inflating a
     * layout.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
