/*
 * Lists the attachments of one Translation and plays a chosen one as sound. The Translation comes
 * from the saved state if there is one, else from the fragment arguments, and is saved again in
 * onSaveInstanceState. The adapter reports taps through onPlay, which prepares and starts the
 * shared MediaPlayer in a background task while the activity shows its indeterminate progress.
 * onCompletion hides the progress and resets the player. onPause and onDestroyView cancel, reset
 * or release what is still running. Only one play request runs at a time, guarded by
 * mMediaPlayerTask.
 */
package com.teltemex.lexinproject.ui;

import static com.teltemex.lexinproject.utils.LogUtils.LOGD;
import static com.teltemex.lexinproject.utils.LogUtils.LOGE;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltemex.lexinproject.R;
import com.teltemex.lexinproject.data.AttachmentsAdapter;
import com.teltemex.lexinproject.data.Translation;

import java.util.ArrayList;

public class AttachmentsFragment extends SherlockFragment implements MediaPlayer.OnCompletionListener,
		AttachmentsAdapter.IListener, IUIListener {

	private static final String	TAG					= "AttachmentsFragment";

	private ListView			mListView;

	/**
	 * The translation whose attachments are shown. It is the value stored in the saved state, so a
	 * recreated view does not depend on the arguments alone.
	 */
	private Translation			mSharedData;

	private static final String	STATE_ATTACHMENTS_VALUE	= "attachments_value";

	private MediaPlayer			mMediaPlayer;

	/**
	 * Set from the start of a play request until its onPostExecute runs or onPause cancels it.
	 * While it is set, onPlay ignores new requests.
	 */
	private AsyncTask<?, ?, ?>	mMediaPlayerTask;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		LOGD(TAG, "onCreateView >>");
		final View view = inflater.inflate(R.layout.attachments_fragment, container, false);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mListView = (ListView) view.findViewById(R.id.listView1);
		if (savedInstanceState != null) {
			LOGD(TAG, "savedInstanceState available");
			if (savedInstanceState.containsKey(STATE_ATTACHMENTS_VALUE)) {
				mSharedData = savedInstanceState.getParcelable(STATE_ATTACHMENTS_VALUE);
			}
		}
		// The arguments are read only when the saved state gave no translation, so a restored
		// value wins over the original one.
		if (mSharedData == null && getArguments().containsKey(PreviewFragment.SHARED_DATA)) {
			LOGD(TAG, "getArguments available");
			mSharedData = getArguments().getParcelable(PreviewFragment.SHARED_DATA);
		}
		// A new player is created on every onCreateView, released in onDestroyView, and completion
		// is reported to this fragment.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		// With no translation the list gets no adapter and stays empty, so no onPlay can arrive.
		if (mSharedData != null) {
			final AttachmentsAdapter adapter = new AttachmentsAdapter(getActivity(), mSharedData.getAttachmentsArray(), this);
			mListView.setAdapter(adapter);
		}
		// update status
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		LOGD(TAG, "onCreateView <<");
		return view;
	}

	@Override
	public void onAttach(final Activity activity) {
		LOGD(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		LOGD(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		LOGD(TAG, "onSaveInstanceState >>");
		if (mSharedData != null) {
			outState.putParcelable(STATE_ATTACHMENTS_VALUE, mSharedData);
		}
		LOGD(TAG, "onSaveInstanceState <<");
	}

	@Override
	public void onPause() {
		LOGD(TAG, "onPause >>");
		stopProgress();
		// Cancelling runs onCancelled, which resets the player. Clearing the field lets the next
		// onPlay start a new task. With no task pending, a sound that plays is stopped here.
		if (mMediaPlayerTask != null) {
			mMediaPlayerTask.cancel(true);
			mMediaPlayerTask = null;
		} else {
			mMediaPlayer.reset();
		}
		LOGD(TAG, "onPause <<");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		LOGD(TAG, "onDestroyView >>");
		// the next onCreateView makes a new player, so this one is released
		mMediaPlayer.release();
		mMediaPlayer = null;
		LOGD(TAG, "onDestroyView <<");
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		LOGD(TAG, "onResume >>");
		LOGD(TAG, "onResume <<");
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		LOGD(TAG, "onCompletion");
		stopProgress();
		mMediaPlayer.reset();
	}

	@Override
	public void onPlay(final Translation.Attachment attachment) {
		LOGD(TAG, "onPlay >>");
		// A request is dropped when the URL is empty, a task is pending or a sound is still
		// playing. For example, tapping a second attachment while the first one plays does
		// nothing.
		if (!TextUtils.isEmpty(attachment.mUrl) && mMediaPlayerTask == null && !mMediaPlayer.isPlaying()) {
			startProgress();
			mMediaPlayerTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					try {
						// prepare() blocks until the source is ready, which is why these steps run
						// off the UI thread. The reset first returns a player left with an earlier
						// source to the idle state that setDataSource needs.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(attachment.mUrl);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					} catch (final Exception exception) {
						LOGD(TAG, "onItemClick", exception);
						// nothing plays, so no completion will stop the progress
						stopProgress();
					}
					return null;
				}

				@Override
				protected void onCancelled(final Void result) {
					LOGD(TAG, "onCancelled");
					super.onCancelled(result);
					// the player is gone once the view is destroyed
					if (mMediaPlayer != null) {
						mMediaPlayer.reset();
					}
				}

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);
					// Clearing the field here, on the UI thread, lets the next onPlay start. The
					// sound itself keeps playing after the task ends, and onCompletion ends it.
					mMediaPlayerTask = null;
				}
			}.execute();
		}
		LOGD(TAG, "onPlay <<");
	}

	@Override
	public void startProgress() {
		// After detach, getActivity() is null and the call does nothing. runOnUiThread is needed
		// because doInBackground calls stopProgress from a worker thread.
		if (getActivity() != null) {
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
		if (getActivity() != null) {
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

	/**
	 * This fragment makes no lookups, so these remaining IUIListener callbacks only log.
	 */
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
		LOGE(TAG, "onFound");
	}

	@Override
	public void onFoundWords(final ArrayList<String> words) {
		LOGE(TAG, "onFoundWords");
	}

	@Override
	public void onNotFound(final String message) {
		LOGE(TAG, "onNotFound");
	}
}
