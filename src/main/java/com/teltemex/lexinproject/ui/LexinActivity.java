/*
 * Hosts one fragment at a time in R.id.container, starting with PreviewFragment, and swaps in the
 * history or attachments screen on the back stack. It follows the last look-up result through the
 * IUIListener callbacks it receives, keeping the found Translation so the action bar can offer its
 * sound links; the progress and list callbacks are left empty. sDummyListener gives screens a
 * no-op IUIListener to hold when no real one is attached.
 */
package com.teltemex.lexinproject.ui;

import static com.teltemex.lexinproject.utils.LogUtils.LOGD;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.teltemex.lexinproject.R;
import com.teltemex.lexinproject.data.Translation;

import java.util.ArrayList;

/**
 * The launcher activity: shows the translation screen under an action bar with a progress
 * indicator, and from the action bar the history and the shown translation's sound links.
 */
public class LexinActivity extends SherlockFragmentActivity implements IUIListener {

	private static final String TAG = "LexinActivity";

	/**
	 * A listener that does nothing, for the screens before attach and after detach.
	 */
	public static IUIListener sDummyListener = new IUIListener() {
		@Override
		public void startProgress() {
		}

		@Override
		public void stopProgress() {
		}

		@Override
		public void showOnView(final String str) {
		}

		@Override
		public void onFoundVariants(final ArrayList<String> result) {
		}

		@Override
		public void onFound(final Translation aResult) {
		}

		@Override
		public void onFound(final ArrayList<Translation> result) {
		}

		@Override
		public void onFoundWords(final ArrayList<String> result) {
		}

		@Override
		public void onNotFound(final String strNotFound) {
		}
	};

	/**
	 * The translation that the translation screen shows, or null.
	 */
	private Translation mTranslation;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOGD(TAG, "onCreate >>");
		// Window features must be requested before setContentView, or the platform throws; this
		// one enables the action bar's indeterminate progress indicator.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lexin_activity);
		// after a configuration change the fragment manager brings the screens back itself
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, PreviewFragment.newInstance())
					.commit();
		}
		LOGD(TAG, "onCreate <<");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.lexin, menu);
		// Runs again after each supportInvalidateOptionsMenu, so the item is visible only while a
		// translation with at least one link is held.
		menu.findItem(R.id.menu_attachments).setVisible(
				mTranslation != null && mTranslation.getAttachmentsArray().length > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up pops the last show() transaction, bringing back the screen it replaced.
			getSupportFragmentManager().popBackStack();
			return true;
		case R.id.menu_history:
			show(new HistoryFragment());
			return true;
		case R.id.menu_attachments:
			final Bundle arguments = new Bundle();
			// The held Translation travels as a Parcelable under PreviewFragment.SHARED_DATA; the
			// item is visible only when it is non-null.
			arguments.putParcelable(PreviewFragment.SHARED_DATA, mTranslation);
			final AttachmentsFragment fragment = new AttachmentsFragment();
			fragment.setArguments(arguments);
			show(fragment);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the screen in place of the current one; Up or Back brings the current one back.
	 */
	private void show(final Fragment fragment) {
		// addToBackStack(null) records the replace so that popBackStack or Back undoes it.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null)
				.commit();
	}

	@Override
	public void onFound(final Translation aResult) {
		// Invalidating rebuilds the menu, which shows or hides the attachments item for the new
		// result.
		mTranslation = aResult;
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onNotFound(final String strNotFound) {
		// A miss or a list of variants leaves no translation, so the attachments item is hidden.
		mTranslation = null;
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onFoundVariants(final ArrayList<String> result) {
		mTranslation = null;
		supportInvalidateOptionsMenu();
	}

	@Override
	public void startProgress() {
	}

	@Override
	public void stopProgress() {
	}

	@Override
	public void showOnView(final String str) {
	}

	@Override
	public void onFound(final ArrayList<Translation> result) {
	}

	@Override
	public void onFoundWords(final ArrayList<String> result) {
	}
}
