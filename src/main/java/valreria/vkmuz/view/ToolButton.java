/*
 * A Button whose background switches between two drawables named by required layout attributes,
 * with its text cleared. The constructors that take attributes throw IllegalArgumentException when
 * maindrawable or presseddrawable is missing. The one-argument constructor reads no attributes, so
 * both ids stay 0.
 */
package valreria.vkmuz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import valreria.vkmuz.R;

public class ToolButton extends Button {
	private int mainDrawable;
	private int pressedDrawable;

	public int getMainDrawableResourceId() {
		return mainDrawable;
	}
	public int getPressedDrawableResourceId() {
		return pressedDrawable;
	}

	public ToolButton(Context context) {
		super(context);
	}

	public ToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ToolButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ToolButton, 0, 0);
		// getResourceId returns the default 0 when the attribute is absent, so 0 marks it as
		// missing.
		mainDrawable = typedArray.getResourceId(R.styleable.ToolButton_maindrawable, 0);
		if (mainDrawable == 0) {
			throw new IllegalArgumentException(
					"The layout attribute is required and must refer to a valid child.");
		}
		pressedDrawable = typedArray.getResourceId(
				R.styleable.ToolButton_presseddrawable, 0);
		typedArray.recycle();
		if (pressedDrawable == 0) {
			throw new IllegalArgumentException(
					"The layout attribute is required and must refer to a valid child.");
		}
		setBackgroundResource(mainDrawable);
		setText("");
	}
	/**
	 * No-argument overloads that are separate from View.setPressed(boolean). They only swap the
	 * background and leave the view's pressed state unchanged.
	 */
	public void setPressed(){
		setBackgroundResource(pressedDrawable);
	}
	public void setUnpressed(){
		setBackgroundResource(mainDrawable);
	}
}
