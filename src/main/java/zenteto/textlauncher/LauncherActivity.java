package zenteto.textlauncher;

import android.content.Intent;

public final class LauncherActivity extends android.app.Activity {

    @Override
    public void onStart() {
        super.onStart();
        // Forwards to the main activity, then finishes so only that remains.
        Intent startIntent = new Intent(this, zenteto.textlauncher.Activity.class);
        startActivity(startIntent);
        finish();
    }
}
