/*
 * Lets the user type a request, choose a language and a translation type in two spinners, and
 * hands the request to a TranslationManager that reports back through this fragment's IUIListener
 * methods. Most of those callbacks post their work to the UI thread, render the HTML result into
 * the text view and then pass it on to the host activity's listener. The input fields are restored
 * in onCreateView from intent extras first, then saved instance state, then default shared
 * preferences, and onPause writes them back to preferences. Choosing a language rebuilds the type
 * spinner, and choosing a type can run a search requested by the intent.
 */
package com.teltemex.lexinproject.ui;

import static com.teltemex.lexinproject.utils.LogUtils.LOGD;
import static com.teltemex.lexinproject.utils.LogUtils.LOGE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltemex.lexinproject.R;
import com.teltemex.lexinproject.data.Language;
import com.teltemex.lexinproject.data.LanguagesAdapter;
import com.teltemex.lexinproject.data.Translation;
import com.teltemex.lexinproject.providers.TranslationManager;
import com.teltemex.lexinproject.utils.UIUtils;

import java.util.ArrayList;

/**
 * The Class to handle translation preview request.
 */
public class PreviewFragment extends SherlockFragment implements IUIListener {
	public static final String ARG_SECTION_NUMBER = "section_number";
	/*
	 * The keys of the intent extras used when another app starts this
	 * translation screen.
	 */
	public static final String ID_REQUEST = "ID_REQUEST";
	/**
	 * Holds a position in the languages spinner, not a language code; for example, 2 selects the
	 * third entry.
	 */
	public static final String ID_LANGUAGE = "ID_LANGUAGE";
	/**
	 * Holds a position in the type spinner; it is applied only when the spinner holds more entries
	 * than that position.
	 */
	public static final String ID_TYPE = "ID_TYPE";
	/**
	 * When true, the first type selection runs a translation at once, and the intent is then
	 * replaced so this happens once.
	 */
	public static final String ID_SEARCH = "ID_SEARCH";
	/** The Constants to tag the state objects. */
	private static final String STATE_TRANSLATE_VALUE = "translate_value";
	/**
	 * Used as the key both in the saved-state bundle and in default shared preferences, so both
	 * restore paths read the same value.
	 */
	private static final String STATE_LANGUAGE_POS = "language_pos";
	private static final String STATE_TYPE_POS = "type_pos";
	/**
	 * Key for the current Translation, used in saved state and in the fragment arguments;
	 * onCreateView reads the arguments only when saved state gave no translation.
	 */
	public static final String SHARED_DATA = "shared_data";
	/**
	 * Shown before each request so an old result doesn't stay visible while the new one loads.
	 */
	private static final String EMPTY_BODY = "";

	private static final String TAG = "PreviewFragment";

	/**
	 * Returns a new instance of this fragment.
	 */
	public static PreviewFragment newInstance() {
		PreviewFragment fragment = new PreviewFragment();
		// onCreateView reads the arguments, so the fragment always has some.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/** The translation manager. */
	private TranslationManager mTranslationManager;
	/** The spinner languages. */
	private Spinner mSpinnerLanguages;
	/** The spinner type. */
	private Spinner mSpinnerType;
	/** The request input field. */
	private AutoCompleteTextView mTextView;
	/** The view showing the translation. */
	private TextView mTranslationView;
	/** The ok button. */
	private Button mOkButton;
	/** The cancel button. */
	private Button mCancelButton;
	/** The current translation. */
	private Translation mSharedData;
	/** The source words for suggestions. */
	private ArrayList<String> mSharedWords = new ArrayList<String>();
	/** The listener. */
	private IUIListener mListener = LexinActivity.sDummyListener;

	/**
	 * The adapters and listeners are set before any selection is restored. The type spinner's
	 * entries depend on the chosen language, so LanguageSelectedListener applies the type position
	 * again after it swaps in the type adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LOGD(TAG, "onCreateView >>");
		View view = inflater.inflate(R.layout.preview_fragment, container,
				false);
		LOGD(TAG, "onCreateView inflate done >>");
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				false);

		// Keeps this fragment object across activity re-creation, so fields such as mSharedData
		// survive; each new view still creates its own TranslationManager below.
		setRetainInstance(true);
		// The manager reports results to this fragment, which passes them on to the host activity
		// through mListener.
		mTranslationManager = new TranslationManager(this);
		mSpinnerLanguages = (Spinner) view.findViewById(R.id.spinner1);
		mSpinnerType = (Spinner) view.findViewById(R.id.spinner2);
		mTranslationView = (TextView) view.findViewById(R.id.webView1);
		mTranslationView.setMovementMethod(new ScrollingMovementMethod());

		mTextView = (AutoCompleteTextView) view
				.findViewById(R.id.multiAutoCompleteTextView1);
		mOkButton = (Button) view.findViewById(R.id.button2);
		mCancelButton = (Button) view.findViewById(R.id.button1);

		mSpinnerLanguages.setAdapter(new LanguagesAdapter(getActivity(),
				TranslationManager.getLanguages()));

		// Ok button action
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTranslate();
			}
		});

		// cancel button action.
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTranslationManager.stop();
			}
		});

		// set spinner listeners
		mSpinnerLanguages
				.setOnItemSelectedListener(new LanguageSelectedListener(
						savedInstanceState));
		mSpinnerType.setOnItemSelectedListener(new TypeSelectedListener());

		// Intent extras come first; saved state and preferences are used only when there are none.
		// With ID_LANGUAGE=2 and ID_TYPE=1, the third language and the second type are selected,
		// but the type only if the spinner has at least two entries.
		Bundle extras = getActivity().getIntent().getExtras();
		// Produce actions on Intent
		if (extras != null) {
			LOGD(TAG, "Intent " + extras.getString(ID_REQUEST) + " "
					+ extras.getInt(ID_LANGUAGE) + " "
					+ extras.getInt(ID_TYPE));
			mTextView.setText(extras.getString(ID_REQUEST));
			mSpinnerLanguages.setSelection(extras.getInt(ID_LANGUAGE));
			final int pos = extras.getInt(ID_TYPE);
			// Positions out of range are skipped: with 2 entries, pos 2 fails 2 > 2 and the
			// current selection stays.
			if (mSpinnerType.getCount() > pos) {
				mSpinnerType.setSelection(pos);
			}

		} else if (savedInstanceState != null) {
			LOGD(TAG, "savedInstanceState available");
			if (savedInstanceState.containsKey(STATE_TRANSLATE_VALUE)) {
				mTextView.setText(savedInstanceState
						.getString(STATE_TRANSLATE_VALUE));
			}
			if (savedInstanceState.containsKey(STATE_LANGUAGE_POS)) {
				mSpinnerLanguages.setSelection(savedInstanceState
						.getInt(STATE_LANGUAGE_POS));
			}
			if (savedInstanceState.containsKey(STATE_TYPE_POS)) {
				int pos = savedInstanceState.getInt(STATE_TYPE_POS);
				if (mSpinnerType.getCount() > pos) {
					mSpinnerType.setSelection(pos);
				}
			}
			if (savedInstanceState.containsKey(SHARED_DATA)) {
				mSharedData = savedInstanceState.getParcelable(SHARED_DATA);
			}
		} else {
			// Retrieve data from shared preferences
			LOGD(TAG, "SharedPreferences available");
			final SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			if (settings.contains(STATE_TRANSLATE_VALUE)) {
				mTextView
						.setText(settings.getString(STATE_TRANSLATE_VALUE, ""));
			}
			if (settings.contains(STATE_LANGUAGE_POS)) {
				mSpinnerLanguages.setSelection(settings.getInt(
						STATE_LANGUAGE_POS, 0));
			}
			if (settings.contains(STATE_TYPE_POS)) {
				int pos = settings.getInt(STATE_TYPE_POS, 0);
				if (mSpinnerType.getCount() > pos) {
					mSpinnerType.setSelection(pos);
				}
			}
		}

		// Fragments made by newInstance always have an arguments bundle, so this lookup finds a
		// translation only if a caller stored one under SHARED_DATA.
		if (mSharedData == null && getArguments().containsKey(SHARED_DATA)) {
			LOGD(TAG, "getArguments available");
			mSharedData = getArguments().getParcelable(SHARED_DATA);
		}

		// The word list is loaded only on devices where hasICS is true; it arrives later through
		// onFoundWords, which installs it as suggestions.
		if (UIUtils.hasICS()) {
			// Retrieve words for suggestions
			mTranslationManager.getAllWords();
		}

		// Shows a retained or restored translation again through onFound, so the view and the host
		// listener are updated the same way as for a new result.
		if (mSharedData != null) {
			onFound(mSharedData);
		}
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
				Boolean.FALSE);
		LOGD(TAG, "onCreateView <<");
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LOGD(TAG, "onSaveInstanceState >>");
		// The views are null until onCreateView has run, and then nothing is saved.
		if (mSpinnerLanguages != null && mSpinnerType != null
				&& mTextView != null) {
			outState.putString(STATE_TRANSLATE_VALUE, mTextView.getText()
					.toString());
			outState.putInt(STATE_LANGUAGE_POS,
					mSpinnerLanguages.getSelectedItemPosition());
			outState.putInt(STATE_TYPE_POS, mSpinnerType
					.getSelectedItemPosition());
			outState.putParcelable(SHARED_DATA, mSharedData);
		}
		LOGD(TAG, "onSaveInstanceState <<");
	}

	/**
	 * Do translate on Ok pressed button.
	 */
	private void doTranslate() {
		// Sends the trimmed text, the type spinner's position as the type, and the selected
		// Language object; an empty request is still passed to the manager.
		LOGD(TAG, "doTranslate >>");
		// make the field empty
		showOnView(EMPTY_BODY);
		// get the request value
		final String request = mTextView.getText().toString().trim();
		// get the selected language
		final Language language = (Language) mSpinnerLanguages.getSelectedItem();
		// get the selected translation type
		final int type = mSpinnerType.getSelectedItemPosition();
		// do translation
		mTranslationManager.translate(request, type, language);
		LOGD(TAG, "doTranslate <<");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LOGD(TAG, "onConfigurationChanged >>");
		// turn off all service activity
		mTranslationManager.stop();
		LOGD(TAG, "onConfigurationChanged <<");
	}

	@Override
	public void startProgress() {
		// Callbacks that arrive while no activity is attached are dropped; the same check appears
		// in the other UI-thread callbacks.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LOGD(TAG, "startProgress >>");
				// Stops a second request from starting while one runs; stopProgress enables the
				// button again.
				mOkButton.setEnabled(false);
				getSherlockActivity()
						.setSupportProgressBarIndeterminateVisibility(
								Boolean.TRUE);
				LOGD(TAG, "startProgress <<");
			}
		});
	}

	@Override
	public void stopProgress() {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LOGD(TAG, "stopProgress >>");
				if (mOkButton != null) {
					mOkButton.setEnabled(true);
				}
				getSherlockActivity()
						.setSupportProgressBarIndeterminateVisibility(
								Boolean.FALSE);
				LOGD(TAG, "stopProgress <<");
			}
		});
	}

	@Override
	public void showOnView(final String str) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LOGD(TAG, "showOnView size " + str.length() + ">>");
				if (mTranslationView != null) {
					// Scrolls back to the top first, so a long new result isn't shown from the old
					// scroll offset.
					mTranslationView.scrollTo(0, 0);
					mTranslationView.setText(Html.fromHtml(str));
				}
				LOGD(TAG, "showOnView <<");
			}
		});
	}

	/**
	 * The listening class to handle the selection of direction type of
	 * translation.
	 * 
	 */
	private final class TypeSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Skips positions beyond the adapter's size, for example a selection left over from a
			// shorter type list.
			if (parent.getCount() > position) {
				final String item = (String) parent.getItemAtPosition(position);
				LOGD(TAG, "onItemSelected " + item);
				// Check for pending intent.
				final Bundle extras = getActivity().getIntent().getExtras();
				// Putting in a plain LexinActivity intent without extras means later selections
				// and re-created views see no extras and fall back to saved state or preferences.
				if (extras != null) {
					LOGD(TAG, "Intent ID_SEARCH " + extras.getBoolean(ID_SEARCH));
					if (extras.getBoolean(ID_SEARCH)) {
						// activate translation in pending intent
						doTranslate();
					}
					// remove intent after activation
					getActivity().setIntent(
							new Intent(getActivity(), LexinActivity.class));
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * The listening class to handle the selection of direction of translation
	 * direction.
	 * 
	 */
	private final class LanguageSelectedListener implements
			AdapterView.OnItemSelectedListener {

		/**
		 * Captured once from onCreateView, so every later language change also reapplies the saved
		 * type position when one exists.
		 */
		private final Bundle savedInstanceState;

		private LanguageSelectedListener(Bundle savedInstanceState) {
			this.savedInstanceState = savedInstanceState;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent.getCount() > position) {
				final Language item = (Language) parent
						.getItemAtPosition(position);
				LOGD(TAG, "onItemSelected " + item.getName());
				// The new language is selected so the type may change
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_spinner_item,
						TranslationManager.getTypes(item));
				// A new adapter resets the type selection, so the following code restores it from
				// the same sources, in the same order of priority, as onCreateView.
				mSpinnerType.setAdapter(typeAdapter);
				if (savedInstanceState != null) {
					if (savedInstanceState.containsKey(STATE_TYPE_POS)) {
						int pos = savedInstanceState.getInt(STATE_TYPE_POS);
						if (mSpinnerType.getCount() > pos) {
							mSpinnerType.setSelection(pos);
						}
					}
				} else {

					final Bundle extras = getActivity().getIntent().getExtras();
					if (extras != null) {
						// Falls back to 0, the first type, when the intent carries extras without
						// ID_TYPE.
						final int pos = extras.getInt(ID_TYPE, 0);
						if (mSpinnerType.getCount() > pos) {
							mSpinnerType.setSelection(pos);
						}
					} else {
						final SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						if (settings.contains(STATE_TYPE_POS)) {
							int pos = settings.getInt(STATE_TYPE_POS, 0);
							if (mSpinnerType.getCount() > pos) {
								mSpinnerType.setSelection(pos);
							}
						}
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LOGD(TAG, "onAttach >>");
		try {
			// The host activity must implement IUIListener; a failed cast is rethrown with a
			// message that names the activity.
			mListener = (IUIListener) getSherlockActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IUIListener");
		}
		LOGD(TAG, "onAttach <<");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LOGD(TAG, "onDetach");
		// After detach, forwarded results go to the dummy listener instead of the old activity.
		mListener = LexinActivity.sDummyListener;
	}

	/**
	 * The state while fragment is paused it's necessary to store current field
	 * state.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LOGD(TAG, "onPause >>");
		// Re-enables the OK button and hides the indicator before the manager is stopped, because
		// a stopped request may not report its end.
		stopProgress();
		// turn off all service activity
		mTranslationManager.stop();
		if (mSpinnerLanguages != null && mSpinnerType != null
				&& mTextView != null) {
			// Store the state in Shared preferences
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(STATE_TRANSLATE_VALUE, mTextView.getText()
					.toString());
			editor.putInt(STATE_LANGUAGE_POS, mSpinnerLanguages
					.getSelectedItemPosition());
			editor.putInt(STATE_TYPE_POS, mSpinnerType
					.getSelectedItemPosition());
			// commit writes synchronously, so the values are stored before the fragment goes on
			// past pause.
			editor.commit();
		}
		LOGD(TAG, "onPause <<");
	}

	@Override
	public void onResume() {
		super.onResume();
		LOGD(TAG, "onResume >>");
		LOGD(TAG, "onResume <<");
	}

	/**
	 * Stores the result as mSharedData so onSaveInstanceState keeps it, then replaces any variant
	 * suggestions with the full word list again.
	 */
	@Override
	public void onFound(final Translation aResult) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LOGD(TAG, "onTranslateFound size " + (aResult.getTranslation() == null ? "Null" : aResult.getTranslation().length()) + " >>");
				mSharedData = aResult;
				showOnView(aResult.getTranslation());
				getListener().onFound(aResult);
				// reset word list for history
				resetWordsSuggestions();
				LOGD(TAG, "onTranslateFound <<");
			}
		});
	}

	@Override
	public void onFound(ArrayList<Translation> result) {
		// only logged, not used by this fragment
		LOGE(TAG, "onFound");
	}

	/**
	 * Keeps the given list itself as the suggestion source; any later reset uses this list until
	 * the next call.
	 */
	@Override
	public void onFoundWords(ArrayList<String> result) {
		if (getActivity() == null) {
			return;
		}
		// get the new word list for history
		LOGE(TAG, "onFoundWords size=" + result.size());
		mSharedWords = result;
		resetWordsSuggestions();
	}

	/**
	 * Reset actual list of words to take into account for suggestions.
	 */
	private void resetWordsSuggestions() {
		// Requires an attached activity and a created view, since both the context and mTextView
		// are used directly.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, mSharedWords);
		mTextView.setAdapter(adapter);
	}

	/**
	 * Clears mSharedData so a stale translation isn't saved; the view update is posted to the UI
	 * thread, but the forward to the host runs on the calling thread.
	 */
	@Override
	public void onNotFound(String strNotFound) {
		LOGE(TAG, "onNotFound");
		mSharedData = null;
		showOnView(strNotFound);
		getListener().onNotFound(strNotFound);
	}

	/**
	 * Non-empty variants replace the suggestions for mTextView; a null or empty list leaves the
	 * current adapter and is still passed to the host listener.
	 */
	@Override
	public void onFoundVariants(final ArrayList<String> result) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LOGD(TAG, "onFoundVariants size " + (result == null ? "Null" : result.size()) + " >>");
				mSharedData = null;
				if (mTextView != null && result != null && result.size() > 0) {
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_dropdown_item_1line, result);
					mTextView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				getListener().onFoundVariants(result);
				LOGD(TAG, "onTranslateNotFound <<");
			}
		});
	}

	/**
	 * The listener to communicate with the hosting activity.
	 * 
	 * @return the listener
	 */
	private IUIListener getListener() {
		// Returns the host activity while attached and the dummy listener otherwise, as set by
		// onAttach and onDetach.
		return mListener;
	}

}
