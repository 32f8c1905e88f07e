/*
 * An EditText that shows the soft keyboard when it gains focus, hides it when it loses focus, and
 * gives up focus when Back is pressed. Every constructor installs the internal focus listener. A
 * listener passed to setOnFocusChangeListener is stored rather than registered, and it is called
 * first on each focus change.
 */
package valreria.vkmuz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditAutoFocus extends EditText {

    public EditAutoFocus(Context context) {
        super(context);
        init();
    }

    public EditAutoFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditAutoFocus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private OnFocusChangeListener focusChangeListener;

    private void init() {
        super.setOnFocusChangeListener(realListener);
    }

    private OnFocusChangeListener realListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, final boolean hasFocus) {
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(v, hasFocus);
            }
            if (hasFocus) {
                // Showing the keyboard waits 200 ms, while hiding it is only posted to run on a
                // later pass of the message loop.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(EditAutoFocus.this, InputMethodManager.SHOW_IMPLICIT);

                    }
                }, 200);
            } else {
                post(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                    }
                });
            }
        }
    };

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean res = super.dispatchKeyEventPreIme(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Clearing focus runs the hide branch of realListener, and the parent then takes
            // focus. The value from super is returned unchanged, so this code does not consume
            // Back.
            clearFocus();
            ((ViewGroup) getParent()).requestFocus();
        }
        return res;
    }

    @Override
    public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener l) {
        // Stores the listener instead of passing it to super, so realListener stays the registered
        // listener.
        focusChangeListener = l;
    }
}
