/*
 * Drives the home activity with Robolectric against three fake apps and checks what a user sees
 * and triggers: the launcher icon forwarding to home, the label list, filtering with its clear
 * button, taps and long presses, keyboard hiding, refresh on package broadcasts, the back key and
 * receiver cleanup. The setup in start runs before each test. The rows helper reads the labels at
 * visible positions through the activity's adapter. The showKeyboard helper marks the soft
 * keyboard as shown, so a test can prove it was hidden.
 */
package zenteto.textlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	private ActivityController<Activity> controller;
	private Activity home;
	private ListView list;
	private EditText filter;
	private View clear;

	@Before
	public void start() {
		// Apps are installed before setup creates the activity, because the list is expected to
		// hold them right after setup without any broadcast.
		Phone.install("org.example.mail", "Mail");
		Phone.install("org.example.camera", "camera");
		Phone.install("org.example.browser", "Browser");
		controller = Robolectric.buildActivity(Activity.class).setup();
		home = controller.get();
		list = home.findViewById(R.id.list);
		filter = home.findViewById(R.id.filter);
		clear = home.findViewById(R.id.clear_filter);
	}

	private List<String> rows() {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getCount(); ++i) labels.add(home.adapter.getItem(i).label);
		return labels;
	}

	private ShadowInputMethodManager showKeyboard() {
		InputMethodManager inputMethodManager = home.getSystemService(InputMethodManager.class);
		inputMethodManager.showSoftInput(filter, 0);
		return shadowOf(inputMethodManager);
	}

	@Test
	public void iconStartsHomeAndFinishes() {
		android.app.Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void listsLaunchableAppsByLabelWithoutItself() {
		// The expected order Browser, camera, Mail is alphabetical ignoring case, and only the
		// three installed apps appear, not the launcher itself.
		assertEquals(List.of("Browser", "camera", "Mail"), rows());
	}

	@Test
	public void filterKeepsMatchingRowsAndShowsClear() {
		// Upper-case A matches the lower-case a in camera and Mail but nothing in Browser, so
		// matching ignores case.
		filter.setText("A");
		assertEquals(List.of("camera", "Mail"), rows());
		assertEquals(View.VISIBLE, clear.getVisibility());
		// After filtering, visible position 1 is Mail, so the click must resolve through the
		// filtered positions rather than the full list.
		list.performItemClick(null, 1, 0);
		assertEquals("org.example.mail", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		filter.setText("");
		assertEquals(3, list.getCount());
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void clearEmptiesFilterAndHidesKeyboard() {
		filter.setText("mail");
		ShadowInputMethodManager keyboard = showKeyboard();
		clear.performClick();
		assertEquals("", filter.getText().toString());
		assertEquals(3, list.getCount());
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void searchKeyHidesKeyboard() {
		ShadowInputMethodManager keyboard = showKeyboard();
		filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void tapLaunchesAppOrToastsError() {
		list.performItemClick(null, 0, 0);
		assertEquals("org.example.browser", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		// With the browser removed, the same tap can no longer start it and must show exactly one
		// toast.
		shadowOf(home.getPackageManager()).removePackage("org.example.browser");
		list.performItemClick(null, 0, 0);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void longPressOpensDetailsOrToastsPackage() {
		// Position 1 is camera, and the listener returns true to consume the long press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:org.example.camera"), details.getData());
		// With checkActivities(true), starting an intent that no activity resolves throws, so the
		// details screen fails and the package name is toasted instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals("org.example.camera", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packageBroadcastRefreshesAndClearsFilter() {
		filter.setText("mail");
		// The app is installed after the activity exists, so notes appears only if the broadcast
		// triggers a reload.
		Phone.install("org.example.notes", "notes");
		home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")));
		// Broadcast delivery is queued on the main looper, and idling runs it before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", filter.getText().toString());
		assertEquals(List.of("Browser", "camera", "Mail", "notes"), rows());
	}

	@Test
	public void backKeyLeavesLauncherOpen() {
		// A full down and up pair is sent, since back handling may act on either event.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
	}

	@Test
	public void destroyUnregistersPackageReceiver() {
		assertTrue(hasReceiver());
		controller.destroy();
		assertFalse(hasReceiver());
	}

	private boolean hasReceiver() {
		// Matches by identity against the receiver instance the activity holds.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(wrapper -> wrapper.broadcastReceiver == home.packageReceiver);
	}
}
