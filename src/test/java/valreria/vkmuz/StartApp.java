/*
 * Runs the app's start as a user sees it: prepare, sign in, then wait until the visible list has
 * rows. It prints the title, every drawer entry and up to five list rows. The decor view is then
 * drawn into a PNG; the config fixes the screen at 360×640 dp at xhdpi (2×), so the image is
 * 720×1280 px, and native graphics mode gives real pixels.
 */
package valreria.vkmuz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import valreria.vkmuz.activities.VKMuz;

/**
 * The README's start: signs in, opens the main screen, prints what it shows and draws it to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppStart.prepare();
		VKMuz vkMuz = AppStart.signInAndOpen();
		View root = vkMuz.getWindow().getDecorView();
		// The wait's result is ignored: after 10 s with no rows the run still prints and draws
		// whatever is shown.
		AppStart.idleUntil(() -> shownList(root) != null && shownList(root).getChildCount() > 0, 10000);

		System.out.println("Title: " + vkMuz.getSupportActionBar().getTitle());
		ListAdapter menu = ((ListView) vkMuz.findViewById(R.id.left_drawer)).getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			// getView with no convert view and no parent builds a fresh row for each drawer entry.
			System.out.println("Menu: " + texts(menu.getView(i, null, null)));
		}
		ListView list = shownList(root);
		// Stops at five rows or at the visible row count, whichever is smaller, and skips the loop
		// when no list was found.
		for (int i = 0; list != null && i < Math.min(5, list.getChildCount()); i++) {
			System.out.println("Row: " + texts(list.getChildAt(i)));
		}

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// Creates the target folder if it is missing, so the file can be opened.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}

	/**
	 * The list of the screen in the fragment container that is on screen, not a pager's side page.
	 */
	private static ListView shownList(View v) {
		// Skips the drawer list. getGlobalVisibleRect is false for views off screen, such as a
		// pager's neighbouring pages, so the search is depth-first and returns the first list
		// actually on screen.
		if (v instanceof ListView && v.getId() != R.id.left_drawer && v.getGlobalVisibleRect(new Rect())) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = shownList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Joins the texts of a view tree depth-first with " | ", skipping empty texts. A row with a
	 * title and an artist gives, for example, "Hello | Adele". A view that is not VISIBLE
	 * contributes nothing, and neither do its children.
	 */
	private static String texts(View v) {
		List<String> res = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			res.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) {
					res.add(t);
				}
			}
		}
		return String.join(" | ", res);
	}
}
