/*
 * Robolectric tests for the funtools helpers: the paging loader's callbacks and states, parameter
 * encoding in an HTTP GET to a local stub server, blur and center-crop geometry, and preference
 * defaults. The loader test shares answers, to which each callback appends the loader's state and
 * its result. loadAndWait polls until a new entry appears, idling the main looper so that
 * callbacks delivered through it can run.
 */
package valreria.funtools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import valreria.funtools.loader.AdapterLoader;
import valreria.funtools.loader.ContentLoader;
import valreria.funtools.loader.LoaderSupportAdapterInterface;
import valreria.funtools.net.HttpClientUtils;
import valreria.funtools.net.Pairs;
import valreria.funtools.utils.BlurBuilder;
import valreria.funtools.utils.DrawableUtils;
import valreria.funtools.utils.PrefUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FuntoolsRulesTest {

	/**
	 * Grows by one entry per finished load, in order; loadAndWait stops when its size changes.
	 */
	private final List<String> answers = new ArrayList<String>();

	/**
	 * Pages "part0", "part1", ... and fails while fail is set.
	 */
	private class PartLoader extends ContentLoader<String> {
		boolean fail;
		/**
		 * Advanced only on success, so a failed load leaves the next page number unchanged.
		 */
		int page;

		@Override
		protected String loadNextPart() throws Exception {
			if (fail) throw new Exception("server down");
			return "part" + page++;
		}
	}

	private void loadAndWait(final PartLoader loader, AdapterLoader<String> adapterLoader) throws InterruptedException {
		int before = answers.size();
		adapterLoader.loadNext(new AdapterLoader.LoadCallback<String>() {
			public void loadFinished(String body) {
				answers.add(loader.getState() + " " + body);
			}

			public void loadError() {
				answers.add(loader.getState() + " error");
			}
		});
		// Checked right after loadNext, so the loader must be WORKING before any callback runs.
		assertEquals(ContentLoader.State.WORKING, loader.getState());
		// Up to 500 polls of 10 ms, about five seconds. Each poll idles the main looper so pending
		// callbacks run.
		for (int i = 0; i < 500 && answers.size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loaderAnswersOnceAndIsIdleAgain() throws Exception {
		final List<String> shown = new ArrayList<String>();
		PartLoader loader = new PartLoader();
		AdapterLoader<String> adapterLoader = new AdapterLoader<String>(new LoaderSupportAdapterInterface<String>() {
			public void onLoadedNewPart(String body) {
				shown.add(body);
			}
		}, loader);
		loadAndWait(loader, adapterLoader);
		loader.fail = true;
		loadAndWait(loader, adapterLoader);
		loader.fail = false;
		loadAndWait(loader, adapterLoader);
		// The state is already IDLE inside each callback. The failure never reaches the adapter
		// and uses up no page, so the third load yields part1.
		assertEquals("[IDLE part0, IDLE error, IDLE part1]", answers.toString());
		assertEquals("[part0, part1]", shown.toString());
		// a load still running when the loader is disposed reaches no adapter
		adapterLoader.loadNext();
		// Disposes right after starting a load; the loop then waits for the loader to return to
		// IDLE.
		adapterLoader.dispose();
		for (int i = 0; i < 500 && loader.getState() != ContentLoader.State.IDLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ContentLoader.State.IDLE, loader.getState());
		assertEquals("[part0, part1]", shown.toString());
	}

	@Test
	public void getEncodesParameterValues() throws Exception {
		Pairs pairs = new Pairs();
		pairs.getPairs().add(new Pair<String, String>("method", "artist.getinfo"));
		pairs.getPairs().add(new Pair<String, String>("artist", "The Beatles"));
		// The value contains a space, so the request only works if newGet encodes it. The test
		// expects the name back in the reply's artist object.
		String res = HttpClientUtils.newGet("http://127.0.0.1:" + StubServer.getShared().getPort() + "/2.0/", pairs);
		assertEquals("The Beatles", new JSONObject(res).getJSONObject("artist").getString("name"));
	}

	@Test
	public void blurAveragesTheSquareAndCropCoversTheView() {
		Bitmap line = Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888);
		line.eraseColor(Color.BLACK);
		line.setPixel(2, 0, Color.WHITE);
		// Radius 1 averages each pixel with its neighbours. Positions 1 to 3 see one white among
		// three pixels, giving 255 / 3 = 85 gray, while the ends stay black.
		Bitmap blurred = BlurBuilder.blur(RuntimeEnvironment.getApplication(), line, 1);
		int[] px = new int[5];
		blurred.getPixels(px, 0, 5, 0, 0, 5, 1);
		int gray = Color.rgb(85, 85, 85);
		assertArrayEquals(new int[]{Color.BLACK, gray, gray, gray, Color.BLACK}, px);
		// The source bitmap must come out unchanged.
		assertEquals(Color.WHITE, line.getPixel(2, 0));

		// Scale is the larger of the two ratios. 200x100 into 100x100 scales by 1, and a width of
		// 200 centered gives left (100 - 200) / 2 = -50.
		assertEquals(new Rect(-50, 0, 150, 100), DrawableUtils.mapDrawableCenterCrop(100, 100, 200, 100));
		// For 40x50, the scale is max(2.5, 2) = 2.5, giving 100x125. The top is (100 - 125) / 2 =
		// -12.5, truncated to -12, and the bottom is -12 + 125 = 113.
		assertEquals(new Rect(0, -12, 100, 113), DrawableUtils.mapDrawableCenterCrop(100, 100, 40, 50));
		// A drawable size of -1 maps to the whole view, and the next line shows a zero-size view
		// keeping the drawable's own size.
		assertEquals(new Rect(0, 0, 100, 80), DrawableUtils.mapDrawableCenterCrop(100, 80, -1, -1));
		assertEquals(new Rect(0, 0, 40, 50), DrawableUtils.mapDrawableCenterCrop(0, 0, 40, 50));
	}

	@Test
	public void prefsGiveTheDefaultUntilSaved() {
		Context context = RuntimeEnvironment.getApplication();
		// Before anything is saved, the long getter returns the given default and the string
		// getter returns null.
		assertEquals(7, PrefUtil.getLong(context, "t", "k", 7));
		assertNull(PrefUtil.getString(context, "t", "s"));
		PrefUtil.saveLong(context, "t", "k", 9);
		PrefUtil.saveString(context, "t", "s", "v");
		assertEquals(9, PrefUtil.getLong(context, "t", "k", 7));
		assertEquals("v", PrefUtil.getString(context, "t", "s"));
	}
}
