/*
 * Exercises the translation screen against the local service: the language and type spinners, a
 * look-up that is shown and stored, repeats answered from the database, a miss with its suggested
 * words, no reply or a failing one, suggestions kept across starts, cancelling, state kept across
 * rotation and restart, and a look-up started from an Intent. Each test reads the article text and
 * the stored words to see which path was taken.
 */
package com.teltemex.lexinproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltemex.lexinproject.ui.LexinActivity;
import com.teltemex.lexinproject.ui.PreviewFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TranslationScreenTest extends AppTest {

	/**
	 * Positions in the language spinner, in D.LANGUAGES order.
	 */
	private static final int ALBANIAN = 0;

	private static final int ENGLISH = 5;

	private static final int SWEDISH = 13;

	@Test
	public void startShowsLanguagesAndTheirTypes() {
		start();
		assertNotNull(mActivity.getSupportActionBar());
		final Spinner languages = view(R.id.spinner1);
		final Spinner types = view(R.id.spinner2);
		assertEquals(20, languages.getCount());
		// The first language, Albanian, offers three types; English offers two and Swedish one,
		// following getTypesCount.
		assertEquals(3, types.getCount());
		languages.setSelection(ENGLISH);
		idle();
		assertEquals("Engelskt", languages.getSelectedItem().toString());
		assertEquals(Arrays.asList("to", "from"), items(types.getAdapter()));
		languages.setSelection(SWEDISH);
		idle();
		assertEquals(1, types.getCount());
		assertNotNull(view(R.id.multiAutoCompleteTextView1));
		assertNotNull(view(R.id.button1));
	}

	@Test
	public void lexinWordIsShownAndStored() {
		start();
		enter(ALBANIAN, 0, "hund");
		// The click disables OK at once, and it is re-enabled when the look-up ends.
		assertFalse(view(R.id.button2).isEnabled());
		waitFor(() -> view(R.id.button2).isEnabled());
		assertTrue(article(), article().contains("hund qen"));
		assertEquals(Arrays.asList("hund"), stored());
		// "from" looks among the translations
		lookUp(ALBANIAN, 1, "mace");
		assertTrue(article(), article().contains("katt mace"));
	}

	@Test
	public void englishTypesAskBothWays() {
		start();
		lookUp(ENGLISH, 0, "hund");
		assertTrue(article(), article().contains("hund dog"));
		lookUp(ENGLISH, 1, "apple");
		assertTrue(article(), article().contains("äpple apple"));
		assertEquals(Arrays.asList("hund", "apple"), stored());
	}

	@Test
	public void wordLookedUpBeforeComesFromTheDatabase() {
		start();
		lookUp(ALBANIAN, 0, "hund");
		lookUp(ENGLISH, 0, "hus");
		lookUp(ALBANIAN, 0, "hund");
		assertTrue(article(), article().contains("hund qen"));
		// Three look-ups but only two requests: the repeated Albanian hund came from the database.
		assertEquals(2, mServer.requests());
		assertEquals(Arrays.asList("hund", "hus"), stored());
	}

	@Test
	public void unknownWordShowsTheServicePageAndItsWords() {
		start();
		lookUp(ALBANIAN, 0, "hux");
		assertTrue(article(), article().contains("hux - Ingen unik träff"));
		// The suggestions are the link texts of the service's not-found page, and a miss stores
		// nothing.
		assertEquals(Arrays.asList("hund", "hus"), items(((AutoCompleteTextView) view(R.id.multiAutoCompleteTextView1))
				.getAdapter()));
		assertEquals(Collections.emptyList(), stored());
	}

	@Test
	public void noReplyShowsNotFoundAndStoresNothing() throws Exception {
		start();
		// With the server gone there is no reply, so the not-found string from resources is shown.
		mServer.stop();
		lookUp(ENGLISH, 0, "hund");
		assertEquals(mActivity.getString(R.string.not_found), article().trim());
		// a service that fails answers with an error page
		final HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		failing.createContext("/", exchange -> {
			final byte[] page = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		failing.start();
		try {
			lookUp(ENGLISH, 0, "hund");
		} finally {
			// Stopped in finally so port 80 is freed even if the look-up fails the test.
			failing.stop(0);
		}
		assertEquals(mActivity.getString(R.string.not_found), article().trim());
		assertEquals(Collections.emptyList(), stored());
	}

	@Test
	public void storedWordsBecomeSuggestionsAtTheNextStart() {
		start();
		lookUp(ENGLISH, 0, "köpa");
		// Destroying the activity and starting a new one shows that the suggestions are loaded
		// from the database on a fresh start.
		mController.pause().stop().destroy();
		start();
		waitFor(() -> ((AutoCompleteTextView) view(R.id.multiAutoCompleteTextView1)).getAdapter() != null);
		assertEquals(Arrays.asList("köpa"), items(((AutoCompleteTextView) view(R.id.multiAutoCompleteTextView1))
				.getAdapter()));
	}

	@Test
	public void cancelStopsTheRunningLookUp() throws Exception {
		start();
		enter(ALBANIAN, 0, "hund");
		// run the main looper until the service is asked, but not on to its answer
		for (int i = 0; i < 500 && mServer.requests() == 0; i++) {
			Thread.sleep(20);
			// Idling stops once the request is seen, so the reply cannot be delivered before
			// cancel.
			if (mServer.requests() == 0) {
				idle();
			}
		}
		assertEquals(1, mServer.requests());
		view(R.id.button1).performClick();
		assertTrue(view(R.id.button2).isEnabled());
		// Gives a late reply time to arrive; it must neither show an article nor store the word.
		Thread.sleep(300);
		idle();
		assertEquals("", article());
		assertEquals(Collections.emptyList(), stored());
	}

	@Test
	public void lastQueryIsKeptAndTheArticleSurvivesRotation() {
		start();
		lookUp(ENGLISH, 1, "apple");
		// recreate performs a configuration change, and the new instance has to be fetched from
		// the controller.
		mController.recreate();
		mActivity = mController.get();
		idle();
		assertTrue(article(), article().contains("äpple apple"));
		mController.pause().stop().destroy();
		// A fresh start after destroy must bring back the last query's language, type and word.
		start();
		assertEquals(ENGLISH, ((Spinner) view(R.id.spinner1)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) view(R.id.spinner2)).getSelectedItemPosition());
		assertEquals("apple", ((TextView) view(R.id.multiAutoCompleteTextView1)).getText().toString());
	}

	@Test
	public void intentFillsTheScreenAndLooksUp() {
		start(new Intent(RuntimeEnvironment.getApplication(), LexinActivity.class)
				.putExtra(PreviewFragment.ID_REQUEST, "dog").putExtra(PreviewFragment.ID_LANGUAGE, ENGLISH)
				.putExtra(PreviewFragment.ID_TYPE, 1).putExtra(PreviewFragment.ID_SEARCH, true));
		// only type 1, English to Swedish, finds "dog"
		waitFor(() -> article().contains("hund dog"));
		assertEquals(ENGLISH, ((Spinner) view(R.id.spinner1)).getSelectedItemPosition());
		assertEquals("dog", ((TextView) view(R.id.multiAutoCompleteTextView1)).getText().toString());
		assertEquals(Arrays.asList("dog"), stored());
	}

	private static List<Object> items(final android.widget.Adapter adapter) {
		final List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by toString(), so Language items give their names.
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}
}
