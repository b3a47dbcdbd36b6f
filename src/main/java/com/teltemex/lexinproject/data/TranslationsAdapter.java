/*
 * Backs the history ListView with a caller-owned list that the adapter both shows and edits:
 * getView writes each row's two lines, and notifyDataSetChanged first sweeps out flagged entries,
 * so the caller's list shrinks as well.
 */
package com.teltemex.lexinproject.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltemex.lexinproject.providers.TranslationManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The history list: a row per translation with its word, its language's name and its type. An
 * entry flagged with setDeleted(true) is reported once through IListener.onDelete at the next
 * notifyDataSetChanged() and is no longer shown.
 */
public class TranslationsAdapter extends ArrayAdapter<Translation> {

	private final ArrayList<Translation> mTranslations;

	private final IListener mListener;

	public interface IListener {
		void onDelete(Translation translation);
	}

	public TranslationsAdapter(final Context context, final ArrayList<Translation> translations,
			final IListener listener) {
		// Passing text1 lets ArrayAdapter find its TextView in the two-line layout; it writes
		// toString() there, which getView then overwrites with the word.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, translations);
		mTranslations = translations;
		mListener = listener;
	}

	public ArrayList<Translation> getTranslations() {
		return mTranslations;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		final Translation translation = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(translation.getWord());
		((TextView) view.findViewById(android.R.id.text2)).setText(translation.getLanguage().getName() + ", "
				+ TranslationManager.id2Type(translation.getType()));
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		// Removing through the iterator keeps the loop valid while the list shrinks; each flagged
		// entry is reported after it has left the list, so with three rows and the middle one
		// flagged, onDelete runs once and two rows remain.
		for (final Iterator<Translation> it = mTranslations.iterator(); it.hasNext();) {
			final Translation translation = it.next();
			if (translation.isDeleted()) {
				it.remove();
				mListener.onDelete(translation);
			}
		}
		super.notifyDataSetChanged();
	}
}
