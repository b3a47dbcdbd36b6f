/*
 * Binds the Language array to a spinner, using the platform's one-line spinner layouts for the
 * closed item and for the drop-down rows.
 */
package com.teltemex.lexinproject.data;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The language spinner's adapter: its items are the Language objects, each shown by its name.
 */
public class LanguagesAdapter extends ArrayAdapter<Language> {

	public LanguagesAdapter(final Context context, final Language[] languages) {
		super(context, android.R.layout.simple_spinner_item, languages);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
