/*
 * Opens the main Activity on every start, then finishes so it does not stay open itself.
 */
package zenteto.textlauncher;

import android.content.Intent;

public final class LauncherActivity extends android.app.Activity {

    @Override
    public void onStart() {
        super.onStart();
        startActivity(new Intent(this, zenteto.textlauncher.Activity.class));
        finish();
    }
}
