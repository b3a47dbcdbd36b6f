/*
 * Base for the service clients: subclasses implement translate and stop and use the shared state
 * flag and HtmlCleaner, which TranslationManager also borrows to parse not-found pages.
 */
package com.teltemex.lexinproject.providers;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltemex.lexinproject.data.Translation;

import org.htmlcleaner.HtmlCleaner;

/**
 * A dictionary service: translate() looks a Translation up and reports it to an IListener. The
 * state is set on the UI thread and read by the download task.
 */
public abstract class TranslatorBase {

	public enum STATE {
		eTranslate, eStop
	}

	/**
	 * Results of translate(), on the UI thread.
	 */
	public interface IListener {
		void responseWebGet(Translation translation);

		/**
		 * @param page
		 *            - the service's not-found page, or null when there was no reply
		 */
		void responseWebGetNotFound(String page);
	}

	private final HtmlCleaner mCleaner = new HtmlCleaner();

	/**
	 * volatile so a write from the UI thread is seen by the download task without locking; it
	 * starts at eStop.
	 */
	private volatile STATE mState = STATE.eStop;

	/**
	 * @param parent
	 *            - the screen that asks; the base keeps nothing of it
	 */
	public TranslatorBase(final SherlockFragment parent) {
	}

	public abstract void translate(Translation translation, IListener listener);

	public abstract void stop();

	public void setState(final STATE state) {
		mState = state;
	}

	public STATE getState() {
		return mState;
	}

	public HtmlCleaner getCleaner() {
		return mCleaner;
	}
}
