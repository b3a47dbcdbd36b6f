/*
 * Base for the Robolectric app tests: each test starts a local DictionaryServer on port 80 serving
 * the words in stubs/services/words.txt, drives LexinActivity through its views, and reads results
 * from the screen and straight from the SQLite file. Look-ups finish on background threads, so
 * helpers alternate sleeping with running the main looper until a condition holds. The @After step
 * stops the server and clears the database singleton for the next test.
 */
package com.teltemex.lexinproject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.lexinproject.data.DictionaryDatabase;
import com.teltemex.lexinproject.ui.LexinActivity;

import dictionary.DictionaryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from LexinActivity as a user would, against the dictionary services' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected DictionaryServer mServer;

	protected ActivityController<LexinActivity> mController;

	protected LexinActivity mActivity;

	@Before
	public void startServer() throws Exception {
		mServer = new DictionaryServer(80, Paths.get("stubs/services/words.txt"));
		mServer.start();
	}

	@After
	public void stopServer() throws Exception {
		mServer.stop();
		// the database singleton would keep the context of this test's application
		final Field instance = DictionaryDatabase.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected LexinActivity start(final Intent intent) {
		// setup() runs the activity through create, start, resume and becoming visible; idling
		// then lets the first fragment transaction and posted work complete.
		mController = Robolectric.buildActivity(LexinActivity.class, intent).setup();
		mActivity = mController.get();
		idle();
		return mActivity;
	}

	protected LexinActivity start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), LexinActivity.class));
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(final int id) {
		return (T) mActivity.findViewById(id);
	}

	/**
	 * Picks the language and the type, types the word and presses OK.
	 */
	protected void enter(final int language, final int type, final String word) {
		((Spinner) view(R.id.spinner1)).setSelection(language);
		// Idling after the selection lets the spinner's callback run, so the type spinner holds
		// the chosen language's types before the type is picked.
		idle();
		((Spinner) view(R.id.spinner2)).setSelection(type);
		idle();
		((TextView) view(R.id.multiAutoCompleteTextView1)).setText(word);
		view(R.id.button2).performClick();
	}

	protected void lookUp(final int language, final int type, final String word) {
		enter(language, type, word);
		// OK stays disabled while a look-up runs, so its re-enabling marks the end.
		waitFor(() -> view(R.id.button2).isEnabled());
	}

	protected String article() {
		return ((TextView) view(R.id.webView1)).getText().toString();
	}

	/**
	 * @return the stored words, oldest first
	 */
	protected List<String> stored() {
		final List<String> words = new ArrayList<String>();
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("lexinDictionary").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Ordering by _id gives insertion order; try-with-resources closes the cursor, and finally
		// closes the database even if the query fails.
		try (Cursor cursor = db.rawQuery("select value from dictionary order by _id", null)) {
			while (cursor.moveToNext()) {
				words.add(cursor.getString(0));
			}
		} finally {
			db.close();
		}
		return words;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the background tasks and the main looper run until the condition holds (10 s at most).
	 */
	protected static void waitFor(final BooleanSupplier condition) {
		// Up to 500 rounds of 20 ms; the looper is idled after each sleep so results posted to the
		// UI thread are delivered before the next check, and a last check fails with timed out.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (final InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
