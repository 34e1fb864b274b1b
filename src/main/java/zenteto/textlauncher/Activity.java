/*
 * Shows launchable apps as a sorted, filterable text list, and opens an app or its settings page
 * from it. refreshApps asks the package manager for launcher activities, sorts them by label with
 * this class's compare, and hands them to the adapter. A broadcast receiver registered in onCreate
 * reruns that whenever a package is added, removed or replaced, and onDestroy unregisters it.
 * Typing in the filter box reaches afterTextChanged, which filters the adapter and toggles the
 * clear button. List clicks map positions back to entries through the adapter's getItem.
 */
package zenteto.textlauncher;

import app.applist.AppEntry;
import app.applist.AppListAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Activity extends android.app.Activity implements Comparator<AppEntry>,
    TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
    TextView.OnEditorActionListener, View.OnClickListener {

	public final AppListAdapter adapter = new AppListAdapter();
	public BroadcastReceiver packageReceiver;
	public EditText filterInput;
	public ImageView clearButton;

	@Override
	public int compare(AppEntry lhs, AppEntry rhs) {
		// Case-insensitive label order, so capitalized and lowercase names sort together
		// alphabetically.
		return lhs.label.compareToIgnoreCase(rhs.label);
	}

	public final void refreshApps() {
		// Emptying the filter box triggers afterTextChanged, which resets the adapter's filter and
		// hides the clear button. On the first call from onCreate, filterInput is still null, so
		// only the keyboard is touched.
		clearFilter();

		PackageManager packageManager = getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);

		ArrayList<AppEntry> entries = new ArrayList<>();
		long idGenerator = 0;

		for (ResolveInfo resolveInfo : activityList) {

			// Skips activities from this app's own package so the list does not include itself.
			if ("zenteto.textlauncher".equalsIgnoreCase(resolveInfo.activityInfo.packageName))
				continue;

			// Pre-increment makes ids start at 1 and stay unique within one refresh.
			entries.add(new AppEntry(
					++idGenerator,
					resolveInfo.loadLabel(packageManager).toString(),
					resolveInfo.activityInfo.packageName
			));
		}

		Collections.sort(entries, this);
		adapter.setItems(entries);
	}

	public final void clearFilter() {
		if (filterInput != null) {
			filterInput.setText("");
		}
		hideKeyboard();
	}

	/**
	 * Left empty so Back does not finish this activity.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

		// Runs before filterInput is looked up, which is why clearFilter checks it for null.
		refreshApps();

		ListView listView = findViewById(R.id.list);
		filterInput = findViewById(R.id.filter);
		clearButton = findViewById(R.id.clear_filter);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		filterInput.addTextChangedListener(this);
		filterInput.setOnEditorActionListener(this);
		clearButton.setOnClickListener(this);

		IntentFilter packageActions = new IntentFilter();
		packageActions.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageActions.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageActions.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		packageActions.addDataScheme("package");
		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshApps();
			}
		};
		registerReceiver(packageReceiver, packageActions);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(packageReceiver);
	}

	public final boolean hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Returns false when the input service or the filter view is unavailable; onEditorAction
		// passes this result on as its consumed flag.
		if (inputMethodManager != null && filterInput != null) {
			inputMethodManager.hideSoftInputFromWindow(filterInput.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			return hideKeyboard();
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		adapter.applyFilter(s.toString());
		if (clearButton != null) clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		clearFilter();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		hideKeyboard();
		// Any exception from resolving or starting the launch intent is shown as a toast instead
		// of crashing the activity.
		try {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(adapter.getItem(position).packageName);
			startActivity(launchIntent);
		}
		catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		hideKeyboard();
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", adapter.getItem(position).packageName, null));

		try {
			startActivity(i);
		}
		catch (Exception e) {
			// If the settings screen cannot be opened, the package name is shown instead.
			Toast.makeText(this, adapter.getItem(position).packageName, Toast.LENGTH_SHORT).show();
		}

		// Returning true consumes the long press so a regular click does not follow it.
		return true;
	}
}
