package com.teltemex.lexinproject.ui;

import com.teltemex.lexinproject.data.Translation;

import java.util.ArrayList;

/**
 * The Interface for UI communication.
 * 
 */
public interface IUIListener {

	/**
	 * Start progress on UI.
	 */
	void startProgress();

	/**
	 * Stop progress on UI.
	 */
	void stopProgress();

	/**
	 * Show some text on UI view in html format.
	 * 
	 * @param str
	 *            - html text
	 */
	void showOnView(String str);

	/**
	 * Provide set of words which are used for suggestions.
	 * 
	 * @param result
	 *            the result
	 */
	void onFoundVariants(ArrayList<String> result);

	/**
	 * Called when a translation is found.
	 * 
	 * @param aResult
	 *            - one translations for request
	 */
	void onFound(Translation aResult);

	/**
	 * Called when several translations are found.
	 * 
	 * @param result
	 *            - several translations for request
	 */
	void onFound(ArrayList<Translation> result);

	/**
	 * Called when the words for suggestions are available.
	 * 
	 * @param result
	 *            - words which are used for suggestions
	 */
	void onFoundWords(ArrayList<String> result);

	/**
	 * Called when no translation is found.
	 * 
	 * @param strNotFound
	 *            - text to be shown if translation is not found
	 */
	void onNotFound(String strNotFound);

}
