/*
 * A TextView subtype that adds no behaviour of its own.
 */
package valreria.vkmuz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The count badge of a slide menu row; the menu shows and fills it as a TextView.
 */
public class BadgeView extends TextView {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
