/*
 * Lists a translation's sound links, one row each showing the link text, and hands the tapped
 * Attachment to the IListener given at construction; the adapter plays nothing itself.
 */
package com.teltemex.lexinproject.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A row per sound link of a translation; tapping a row asks the listener to play it.
 */
public class AttachmentsAdapter extends ArrayAdapter<Translation.Attachment> {

	private final IListener mListener;

	public interface IListener {
		void onPlay(Translation.Attachment attachment);
	}

	public AttachmentsAdapter(final Context context, final Translation.Attachment[] attachments,
			final IListener listener) {
		super(context, android.R.layout.simple_list_item_1, attachments);
		mListener = listener;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// The simple_list_item_1 layout's root is a TextView, so the cast holds; ArrayAdapter
		// reuses convertView when one is given.
		final TextView view = (TextView) super.getView(position, convertView, parent);
		final Translation.Attachment attachment = getItem(position);
		view.setText(attachment.mUrl);
		// A new click listener is set on every bind, so a recycled row always reports the
		// attachment at its current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mListener.onPlay(attachment);
			}
		});
		return view;
	}
}
