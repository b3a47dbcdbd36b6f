/*
 * Shows the history of saved translations as a list. Swiping rows away works on ICS and later, and
 * tapping a row opens it again in LexinActivity. The list is requested from a TranslationManager
 * that reports back to this fragment; its result arrives in onFound(ArrayList), which builds the
 * adapter. After recreation, the list saved in onSaveInstanceState is reused instead. The manager
 * is stopped on pause and on a configuration change, and onDelete hands a translation to the
 * manager's requestDelete.
 */
package com.teltemex.lexinproject.ui;

import static com.teltemex.lexinproject.utils.LogUtils.LOGD;
import static com.teltemex.lexinproject.utils.LogUtils.LOGE;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.example.android.swipedismiss.SwipeDismissListViewTouchListener;
import com.teltemex.lexinproject.R;
import com.teltemex.lexinproject.data.Translation;
import com.teltemex.lexinproject.data.TranslationsAdapter;
import com.teltemex.lexinproject.providers.TranslationManager;
import com.teltemex.lexinproject.utils.UIUtils;

import java.util.ArrayList;

public class HistoryFragment extends SherlockFragment implements IUIListener, TranslationsAdapter.IListener {

	private static final String	TAG					= "HistoryFragment";

	private static final String	STATE_TRANSLATIONS	= "translations";

	private ListView			mListView;

	/**
	 * Stays null until the manager delivers the list or a saved list is restored. The swipe
	 * callback and onSaveInstanceState check for null because of this.
	 */
	private TranslationsAdapter	mAdapter;

	/**
	 * A new manager is made on each onCreateView with this fragment as its listener, so its
	 * results come back through the callbacks below.
	 */
	private TranslationManager	mTranslationManager;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		LOGD(TAG, "onCreateView >>");
		View view = inflater.inflate(R.layout.history_fragment, container, false);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mListView =  (ListView) view.findViewById(R.id.listView2);
		mTranslationManager = new TranslationManager(this);
		// A restored list is reused without querying the manager. If the saved state has no list,
		// because the adapter was still null at save time, the list is loaded again.
		if (savedInstanceState != null) {
			LOGD(TAG, "savedInstanceState available");
			if (savedInstanceState.containsKey(STATE_TRANSLATIONS)) {
				final ArrayList<Translation> list = savedInstanceState.getParcelableArrayList(STATE_TRANSLATIONS);
				mAdapter = new TranslationsAdapter(getActivity(), list, this);
				mListView.setAdapter(mAdapter);
			} else {
				mTranslationManager.getAllTranslations();
			}
		} else {
			// initialization
			mTranslationManager.getAllTranslations();
		}
		mListView.setOnItemClickListener(onItemClickListener);
		// Swipe-to-dismiss is only installed where UIUtils.hasICS() holds. On older systems, rows
		// can only be tapped.
		if (UIUtils.hasICS()) {
			final SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mListView,
					new SwipeDismissListViewTouchListener.OnDismissCallback() {
						@Override
						public void onDismiss(final ListView listView, final int[] reverseSortedPositions) {
							if (mAdapter != null) {
								// Each dismissed position only marks its Translation as deleted;
								// nothing is removed from the list here. notifyDataSetChanged then
								// makes the list redraw its rows.
								for (final int position : reverseSortedPositions) {
									mAdapter.getItem(position).setDeleted(true);
								}
								mAdapter.notifyDataSetChanged();
								mListView.setOnItemClickListener(onItemClickListener);
							}
						}
					});
			mListView.setOnTouchListener(touchListener);
			// Setting this scroll listener is required to ensure that during
			// ListView scrolling,
			// we don't look for swipes.
			mListView.setOnScrollListener(touchListener.makeScrollListener());
		}
		// update status
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		LOGD(TAG, "onCreateView <<");
		return view;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		LOGD(TAG, "onSaveInstanceState >>");
		// the adapter is only set once the translations have been loaded
		if (mAdapter != null) {
			outState.putParcelableArrayList(STATE_TRANSLATIONS, mAdapter.getTranslations());
		}
		LOGD(TAG, "onSaveInstanceState <<");
	}

	@Override
	public void onPause() {
		super.onPause();
		LOGD(TAG, "onPause >>");
		stopProgress();
		// Stops the manager on pause as well as on a configuration change, so its requests do not
		// carry on while the fragment is not in front.
		mTranslationManager.stop();
		LOGD(TAG, "onPause <<");
	}

	@Override
	public void onResume() {
		super.onResume();
		LOGD(TAG, "onResume >>");
		LOGD(TAG, "onResume <<");
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LOGD(TAG, "onConfigurationChanged >>");
		mTranslationManager.stop();
		LOGD(TAG, "onConfigurationChanged <<");
	}
	
	@Override
	public void onAttach(final Activity activity) {
		LOGD(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void startProgress() {
		if( getActivity() != null ) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LOGD(TAG, "startProgress >>");
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
					LOGD(TAG, "startProgress <<");
				}
			});
		}
	}

	@Override
	public void stopProgress() {
		if( getActivity() != null ) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LOGD(TAG, "stopProgress >>");
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
					LOGD(TAG, "stopProgress <<");
				}
			});
		}
	}

	@Override
	public void showOnView(final String content) {
		LOGE(TAG, "showOnWebView");
	}

	@Override
	public void onFoundVariants(final ArrayList<String> words) {
		LOGE(TAG, "onFoundVariants");
	}

	@Override
	public void onFound(final Translation translation) {
		LOGE(TAG, "onFound");
	}

	@Override
	public void onFound(final ArrayList<Translation> translations) {
		LOGE(TAG, "onFound size=" + translations.size());
		// Each delivered list replaces the adapter and the list contents. This is the point after
		// which onSaveInstanceState has a list to store.
		mAdapter = new TranslationsAdapter(getActivity(), translations, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onFoundWords(final ArrayList<String> words) {
		LOGE(TAG, "onFoundWords");
	}

	@Override
	public void onDelete(final Translation translation) {
		LOGD(TAG, "onDelete >>");
		// The actual removal is left to the manager; this fragment only passes the translation on.
		mTranslationManager.requestDelete(translation);
		LOGD(TAG, "onDelete <<");
	}

	@Override
	public void onNotFound(final String message) {
		LOGD(TAG, "onNotFound <<");
	}

	AdapterView.OnItemClickListener	onItemClickListener	= new AdapterView.OnItemClickListener() {
															@Override
															public void onItemClick(final AdapterView<?> parent,
																	final View view, final int position, final long id) {
																// A position at or past the item count opens
																// nothing.
																if (parent.getCount() > position) {
																	final Intent intent = new Intent(getActivity(),
																			LexinActivity.class);
																	final Translation translation = (Translation) mListView
																			.getItemAtPosition(position);
																	// The extras carry the word, type and language id,
																	// the same three fields LexinTranslator.translate
																	// builds its request from, plus ID_SEARCH set to
																	// true.
																	intent.putExtra(PreviewFragment.ID_REQUEST, translation.getWord());
																	intent.putExtra(PreviewFragment.ID_TYPE, translation.getType());
																	intent.putExtra(PreviewFragment.ID_LANGUAGE, translation.getLanguage().getId());
																	intent.putExtra(PreviewFragment.ID_SEARCH, true);
																	startActivity(intent);
																}
															}
														};
}
