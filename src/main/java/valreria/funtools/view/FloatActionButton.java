/*
 * An ImageButton whose background is a TickPlusDrawable, set up by init from every constructor.
 * toogle forwards a mode to that drawable's animateToMode, so the button can animate between the
 * drawable's modes. init reads the FAB styled attributes from the theme and recycles them in
 * finally, whether or not setting the background throws.
 */
package valreria.funtools.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import valreria.funtools.R;
import valreria.funtools.view.tick.TickPlusDrawable;

/**
 * Use it by calling
 * <p>
 * <code>
 * <valreria.funtools.view.FloatActionButton android:layout_width = "120dp" android:layout_height = "120dp" android:layout_below = "@+id/textView" android:layout_alignEnd = "@+id/textView" android:id = "@+id/fab" android:src = "@drawable/ic_star_red_48dp" android:layout_marginTop = "27dp" />
 * </code>
 * <p>
 * in xml layout.
 */
public class FloatActionButton extends ImageButton {
	private Context ctx;
	/**
	 * Package-private and assigned only by createButton during init, so toogle relies on a
	 * constructor having run init first.
	 */
	TickPlusDrawable tickDrawable;

	public FloatActionButton(Context context) {
		super(context);
		this.ctx = context;
		init(null);
	}

	public FloatActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		init(attrs);
	}

	public FloatActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		init(attrs);
	}

	@TargetApi(21)
	public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.ctx = context;
		init(attrs);
	}

	/**
	 * Keeps the new drawable in tickDrawable as well as returning it, because toogle later
	 * animates that same instance.
	 */
	private Drawable createButton(int accentColor) {
		tickDrawable = new TickPlusDrawable();
		return tickDrawable;
	}

	public void toogle(TickPlusDrawable.Mode mode) {
		tickDrawable.animateToMode(mode);
	}

	/**
	 * TargetApi 16 covers setBackground(Drawable), which needs API level 16.
	 */
	@TargetApi(16)
	private void init(AttributeSet attributeSet) {
		Resources.Theme theme = ctx.getTheme();
		TypedArray arr = theme.obtainStyledAttributes(attributeSet, R.styleable.FAB, 0, 0);
		try {
			Drawable button = createButton(Color.BLUE);
			setBackground(button);
		} catch (Throwable t) {

		} finally {
			// TypedArray instances must be recycled after use, and finally ensures this even when
			// the try block throws.
			arr.recycle();
		}
	}
}
