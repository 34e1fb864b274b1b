/*
 * The install method registers a fake app with a MAIN/LAUNCHER filter in Robolectric's package
 * manager and also seeds the apps for other tests. The start test resolves the launcher's own
 * entry activity through the package manager, builds it, then builds whichever activity it
 * started, passing that same intent. The native graphics mode lets the drawn window hold real
 * pixels.
 */
package zenteto.textlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands in for the phone: installs the apps of stubs/apps.txt, taps the launcher's icon, and
 * prints and draws the home screen that it opens. Run with mvn -q test -Dtest=Phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	/** Installs an app whose MAIN/LAUNCHER activity has the given label. */
	public static void install(String packageName, String label) {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		// nonLocalizedLabel is the label the package manager reports for this activity.
		shadowOf(packageManager).addActivityIfNotPresent(component).nonLocalizedLabel = label;
		shadowOf(packageManager).addIntentFilterForActivity(component, launcher);
	}

	@Test
	public void start() throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/apps.txt"))) {
			if (line.startsWith("#")) continue;
			// Splitting only at the first space keeps any spaces inside labels, so every line not
			// starting with # needs a package, a space and a label.
			String[] app = line.split(" ", 2);
			install(app[0], app[1]);
		}

		Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("zenteto.textlauncher");
		String iconActivity = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(icon, 0).activityInfo.name;
		android.app.Activity launcher = Robolectric.buildActivity(
				Class.forName(iconActivity).asSubclass(android.app.Activity.class), icon).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		android.app.Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
				.setup().get();

		ListView list = home.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); ++i) {
			// The cast requires the adapter to return TextView rows.
			System.out.println(((TextView) list.getAdapter().getView(i, null, list)).getText());
		}

		View screen = home.getWindow().getDecorView();
		// The bitmap is sized from the decor view after setup, so the image matches the laid-out
		// window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must exist, and the file is overwritten on every run.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
