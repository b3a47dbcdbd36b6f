/*
 * Drives a look-up as a chain of callbacks: translate starts progress and asks the database,
 * responseGet either reports the stored article or hands the Translation to the LexinTranslator,
 * responseWebGet stores the service's result and responseAdd reports it. A miss goes to
 * responseWebGetNotFound instead, which also turns the service page's links into suggested words.
 * History and word lists pass straight from the database to the listener, and stop() cuts the
 * chain at both ends.
 */
package com.teltemex.lexinproject.providers;

import static com.teltemex.lexinproject.utils.LogUtils.LOGD;
import static com.teltemex.lexinproject.utils.LogUtils.LOGE;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltemex.lexinproject.R;
import com.teltemex.lexinproject.data.D;
import com.teltemex.lexinproject.data.DictionaryDatabase;
import com.teltemex.lexinproject.data.Language;
import com.teltemex.lexinproject.data.Translation;
import com.teltemex.lexinproject.ui.IUIListener;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Joins a screen to the database and the dictionary service: a word is looked up in the database
 * first, then asked of the service, and a found one is stored. Every result goes to the screen's
 * IUIListener on the UI thread.
 */
public class TranslationManager implements DictionaryDatabase.IListener, TranslatorBase.IListener {

	private static final String TAG = "TranslationManager";

	private static final String XPATH_LINKS = "//a";

	private final IUIListener mListener;

	private final Context mContext;

	private final DictionaryDatabase mDatabase;

	private final TranslatorBase mTranslator;

	public <T extends SherlockFragment & IUIListener> TranslationManager(final T parent) {
		mListener = parent;
		// Keeps the application context, which outlives the fragment's activity, for the database
		// and for string lookups.
		mContext = parent.getActivity().getApplicationContext();
		mDatabase = DictionaryDatabase.getInstance(mContext);
		mTranslator = new LexinTranslator(parent);
	}

	public static Language[] getLanguages() {
		return D.LANGUAGES;
	}

	/**
	 * @return the types (directions) that the language offers, the first of D.TYPES_ALL on
	 */
	public static String[] getTypes(final Language language) {
		// Arrays.copyOf cuts the shared array to the language's count, so a count of 2 gives the
		// first two type names.
		return Arrays.copyOf(D.TYPES_ALL, language.getTypesCount());
	}

	/**
	 * @return the word that the service knows the type by
	 */
	public static String id2Type(final int type) {
		// The type is an index into D.TYPES_ALL; one outside it throws
		// ArrayIndexOutOfBoundsException.
		return D.TYPES_ALL[type];
	}

	public void translate(final String word, final int type, final Language language) {
		LOGD(TAG, "translate >>");
		// Progress starts before the request so that every path that ends the look-up can stop it:
		// responseGet, responseAdd, responseWebGetNotFound or stop().
		mListener.startProgress();
		mDatabase.requestGet(new Translation(language, type, word), this);
		LOGD(TAG, "translate <<");
	}

	public void getAllWords() {
		mDatabase.requestGetAllWords(this);
	}

	public void getAllTranslations() {
		mDatabase.requestGetAll(this);
	}

	public void requestDelete(final Translation translation) {
		mDatabase.requestDelete(translation, this);
	}

	/**
	 * Stops the running look-up: no result of it arrives.
	 */
	public void stop() {
		LOGD(TAG, "stop >>");
		mTranslator.stop();
		mDatabase.stop();
		mListener.stopProgress();
		LOGD(TAG, "stop <<");
	}

	@Override
	public void responseGet(final Translation translation) {
		// A stored translation has its article; any other is asked of the service.
		if (translation.getTranslation() != null) {
			LOGD(TAG, "responseGet from database");
			mListener.onFound(translation);
			mListener.stopProgress();
		} else {
			mTranslator.translate(translation, this);
		}
	}

	@Override
	public void responseWebGet(final Translation translation) {
		// The found article reaches the screen only from responseAdd, after the database has taken
		// it.
		mDatabase.requestAdd(translation, this);
	}

	@Override
	public void responseAdd(final Translation translation) {
		mListener.onFound(translation);
		mListener.stopProgress();
	}

	@Override
	public void responseWebGetNotFound(final String page) {
		LOGD(TAG, "responseWebGetNotFound >>");
		if (page == null) {
			// No reply: only the localized not-found text is shown and no suggestions are sent.
			mListener.onNotFound(mContext.getString(R.string.not_found));
		} else {
			mListener.onNotFound(page);
			// the page offers the words it knows as links
			final ArrayList<String> words = new ArrayList<String>();
			try {
				// Each anchor's text, trimmed, becomes one suggestion in page order; an XPath
				// failure keeps the words gathered so far and still sends them.
				for (final Object link : mTranslator.getCleaner().clean(page).evaluateXPath(XPATH_LINKS)) {
					words.add(((TagNode) link).getText().toString().trim());
				}
			} catch (final XPatherException exception) {
				LOGE(TAG, "responseWebGetNotFound", exception);
			}
			mListener.onFoundVariants(words);
		}
		mListener.stopProgress();
		LOGD(TAG, "responseWebGetNotFound <<");
	}

	@Override
	public void responseDelete() {
		LOGD(TAG, "responseDelete");
	}

	@Override
	public void responseGetAll(final ArrayList<Translation> list) {
		mListener.onFound(list);
	}

	@Override
	public void responseGetAllWords(final ArrayList<String> list) {
		mListener.onFoundWords(list);
	}
}
