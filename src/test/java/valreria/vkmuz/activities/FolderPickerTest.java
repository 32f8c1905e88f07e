/*
 * Downloads one song, then changes the download folder in settings through the folder picker, and
 * checks that the next download lands in the new folder. cached reads the provider's cached rows
 * ordered by _id, so index 1 is the second download. load selects results with the 'L' menu item,
 * runs the 'L' action, hands the commands to the service and waits for the row count.
 */
package valreria.vkmuz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valreria.vkmuz.AppStart;
import valreria.vkmuz.DB.contentprovider.ContractsCached;
import valreria.vkmuz.R;
import valreria.vkmuz.common.Extension;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

	@Test
	public void pickedFolderTakesTheNextDownload() throws Exception {
		AppStart.prepare();
		VKMuz vkMuz = AppStart.signInAndOpen();
		// Waits until the results list exists and has at least five rows before anything is
		// selected.
		AppStart.idleUntil(() -> list(vkMuz, R.id.results_list) != null && list(vkMuz, R.id.results_list).getCount() >= 5, 5000);
		load(vkMuz, 1);
		// The picker is expected to open at the VKMuz folder inside this parent.
		File music = new File(Extension.getAudioFolderPath()).getParentFile();
		// settings' folder item opens the picker in the audio folder
		AppStart.drawer(vkMuz, 10); // the drawer row SETTINGS
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(vkMuz).getNextStartedActivity()).setup().get();
		PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		Preference keyDir = prefs.findPreference("key_dir");
		ListView prefList = (ListView) prefs.getView().findViewById(android.R.id.list);
		// Finds the folder preference's list row by identity and clicks it, which starts the
		// picker for a result.
		for (int i = 0; i < prefList.getCount(); i++) {
			if (prefList.getItemAtPosition(i) == keyDir) {
				shadowOf(prefList).performItemClick(i);
			}
		}
		// The request intent is kept so it can be passed back with receiveResult.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		FolderPickerActivity picker = Robolectric.buildActivity(FolderPickerActivity.class, pick).setup().get();
		TextView path = (TextView) picker.findViewById(R.id.friend_search_path_text);
		assertEquals(new File(music, "VKMuz").getPath(), path.getText().toString());
		// go up, create a folder, enter it, OK
		picker.getListView().getChildAt(0).performClick();
		assertEquals(music.getPath(), path.getText().toString());
		picker.findViewById(R.id.folder_create_dir).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.folder_text)).setText("Mine");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list must reach two rows: the up row and the new folder, which is row 1.
		assertTrue(AppStart.idleUntil(() -> picker.getListAdapter().getCount() == 2, 2000));
		shadowOf(picker.getListView()).performItemClick(1);
		assertEquals(new File(music, "Mine").getPath(), path.getText().toString());
		picker.findViewById(R.id.folder_choose_ok).performClick();
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent to settings, as Android would on return.
		shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The summary shows the picked path with a trailing separator.
		assertEquals(new File(music, "Mine").getPath() + File.separator, keyDir.getSummary());
		// the next download lands there
		load(vkMuz, 2);
		assertEquals(new File(music, "Mine/Hello.mp3").getPath(), cached().get(1));
		assertTrue(new File(cached().get(1)).exists());
	}

	private static void load(VKMuz vkMuz, int cachedCount) {
		// The same 'L' shortcut is used first in the toolbar menu and then in the action mode.
		AppStart.menu(vkMuz, 'L');
		AppStart.actionItem(list(vkMuz, R.id.results_list), 'L');
		AppStart.deliverCommands();
		// Waits up to 10 s for the cached table to hold exactly cachedCount rows.
		assertTrue(AppStart.idleUntil(() -> cached().size() == cachedCount, 10000));
	}


	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static List<String> cached() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContractsCached.CONTENT_URI, null, null, null, "_id");
		List<String> res = new ArrayList<String>();
		while (c.moveToNext()) {
			res.add(c.getString(c.getColumnIndex("path")));
		}
		c.close();
		return res;
	}
}
