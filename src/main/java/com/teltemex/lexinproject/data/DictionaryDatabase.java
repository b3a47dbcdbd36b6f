/*
 * Stores translations in one SQLite table keyed by language id, direction type and word, and runs
 * each request on an AsyncTask so results reach the caller through IListener on the main thread. A
 * single shared instance comes from getInstance. Each request opens the database in the
 * background, queries it, closes it and passes the result to the matching listener method from
 * onPostExecute. All requests share the mTask field, which holds only the latest task, so stop
 * cancels just that one, and a cancelled task never calls its listener.
 */
package com.teltemex.lexinproject.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.teltemex.lexinproject.providers.TranslationManager;

import java.util.ArrayList;

import static com.teltemex.lexinproject.utils.LogUtils.LOGD;
import static com.teltemex.lexinproject.utils.LogUtils.LOGE;

/**
 * Database wrapper to crud all translations grouped by language and type
 */
public class DictionaryDatabase extends SQLiteOpenHelper {

	private static final String TAG = "DictionaryDatabase";

	//Constants for Database
	private static final int DATABASE_VERSION = 6;
	/**
	 * Passed with DATABASE_VERSION to SQLiteOpenHelper; raising the version makes onUpgrade drop
	 * and rebuild the table, deleting every saved translation.
	 */
	private static final String DATABASE_NAME = "lexinDictionary";

	//List of tables.
	private static final String TABLE_DICTIONARY = "dictionary";

	//Constants for Dictionary
	private static final String KEY_ID = "_id";
	/**
	 * Holds Language.getId(); requestGetAll uses the stored value directly as an index into
	 * TranslationManager.getLanguages(), so every stored id must be a valid position in that
	 * array.
	 */
	private static final String KEY_LANGUAGE_ID = "language";
	private static final String KEY_TYPE_ID = "type";
	/**
	 * The column name "value" is also written out literally in the order by clause of
	 * requestGetAll, so renaming this constant alone would break that query.
	 */
	private static final String FIELD_WORD = "value";
	private static final String FIELD_TRANSLATION = "translation";
	private static final String FIELD_ATTACHMENTS = "attachments";
	/**
	 * Names the composite index on language, type and word, the three columns requestGet matches
	 * by equality, so that lookup need not scan the whole table.
	 */
	private static final String INDEX_DICTIONARY_1 = "idx_dictionary_1";

	//Set encoding utf-8
	private static final String PRAGMA_ENCODING = "PRAGMA encoding ='utf-8'";

	/**
	 * _id is an integer primary key, so SQLite assigns it on insert and requestAdd reads it back;
	 * nothing makes the language, type and word combination unique, so the same triple can be
	 * stored more than once.
	 */
	private static final String CREATE_DICTIONARY_TABLE = "create table if not exists "
			+ TABLE_DICTIONARY
			+ "("
			+ KEY_ID
			+ " integer primary key,"
			+ KEY_LANGUAGE_ID
			+ " integer,"
			+ KEY_TYPE_ID
			+ " integer,"
			+ FIELD_WORD
			+ " text,"
			+ FIELD_TRANSLATION
			+ " text,"
			+ FIELD_ATTACHMENTS
			+ " text"
			+ ")";

	//indexes
	private static final String CREATE_DICTIONARY_INDEX = "create index if not exists "
			+ INDEX_DICTIONARY_1
			+ " on "
			+ TABLE_DICTIONARY
			+ " (" + KEY_LANGUAGE_ID + " asc," + KEY_TYPE_ID + " asc," + FIELD_WORD + " asc)";

	private static DictionaryDatabase mInstance = null;
	/**
	 * Each request overwrites this field and its onPostExecute clears it, so stop reaches only the
	 * task stored here.
	 */
	private AsyncTask<?, ?, ?> mTask;

	/**
	 * Singleton
	 * @param ctx
	 * @return instance
	 */
	public static synchronized DictionaryDatabase getInstance(Context ctx) {
		if (mInstance == null) {
			// Keeps the application context, not the caller's, since the one instance outlives any
			// single screen.
			mInstance = new DictionaryDatabase(ctx.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Constructor should be private to prevent direct instantiation.
	 * make call to static method "getInstance()" instead.
	 */
	private DictionaryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		///setup database tables
		try {
			db.execSQL(PRAGMA_ENCODING);
			db.execSQL(CREATE_DICTIONARY_TABLE);
			db.execSQL(CREATE_DICTIONARY_INDEX);
		} catch (SQLiteException exception) {
			// A failure is only logged, leaving no table; later requests then hit SQLiteException,
			// which they log too.
			LOGE(TAG, "requestAdd", exception);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Any version change drops the table and index without migrating, so all stored
			// translations are lost before onCreate rebuilds them empty.
			db.execSQL("drop table if exists " + TABLE_DICTIONARY);
			db.execSQL("drop index if exists " + INDEX_DICTIONARY_1);
			//recreate the table and index
			onCreate(db);
		} catch (SQLiteException exception) {
			LOGE(TAG, "requestAdd", exception);
		}
	}

	public void stop() {
		LOGD(TAG, "stop >>");
		// After cancel(true) the task skips onPostExecute, so its listener is not called and mTask
		// keeps the cancelled task.
		if (mTask != null) {
			mTask.cancel(true);
		}
		LOGD(TAG, "stop <<");
	}

	/**
	 * Writes the new row id back into the same Translation object before handing it to
	 * listener.responseAdd.
	 */
	public void requestAdd(final Translation translation, final IListener listener) {

		mTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ContentValues values = new ContentValues();
				values.put(KEY_LANGUAGE_ID, translation.getLanguage().getId());
				values.put(KEY_TYPE_ID, translation.getType());
				values.put(FIELD_WORD, translation.getWord());
				values.put(FIELD_TRANSLATION, translation.getTranslation());
				values.put(FIELD_ATTACHMENTS, translation.getAttachments());

				SQLiteDatabase db = null;
				try {
					db = DictionaryDatabase.this.getWritableDatabase();
					// insert returns -1 when it fails and that -1 is stored as the id; if an
					// SQLiteException is thrown instead, the id stays as it was, and the listener
					// is called either way.
					long id = db.insert(TABLE_DICTIONARY, null, values);
					translation.setId(id);
					LOGD(TAG, "requestAdd id = [" + id + "]");
				} catch (SQLiteException exception) {
					LOGE(TAG, "requestAdd", exception);
				} finally {
					if (db != null) {
						db.close();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				mTask = null;
				listener.responseAdd(translation);
			}
		}.execute();
	}

	/**
	 * Fills id, translation and attachments of the passed object in place; with no matching row
	 * the object comes back unchanged.
	 */
	public void requestGet(final Translation translation, final IListener listener) {
		mTask = new AsyncTask<Void, Void, Translation>() {
			@Override
			protected Translation doInBackground(Void... params) {
				SQLiteDatabase db = null;
				try {
					db = DictionaryDatabase.this.getReadableDatabase();

					// String.valueOf turns a null word into the text "null", which is then matched
					// literally; for example language 5, type 1, word "hus" bind as "5", "1",
					// "hus".
					Cursor cursor = db.query(TABLE_DICTIONARY, new String[]{KEY_ID, FIELD_TRANSLATION,
									FIELD_ATTACHMENTS},
							KEY_LANGUAGE_ID + "=? and " + KEY_TYPE_ID + "=? and " + FIELD_WORD + "=? ",
							new String[]{String.valueOf(translation.getLanguage().getId()),String.valueOf(translation.getType()), String.valueOf(translation.getWord())},
							null,
							null,
							null,
							null);

					if (cursor != null) {
						//return always first occurrence
						cursor.moveToFirst();
						// The result of moveToFirst is ignored, so getCount guards against reading
						// an empty cursor; when several rows match, only the first one returned is
						// used.
						if (cursor.getCount() > 0) {
							LOGD(TAG, "requestGet id = [" + cursor.getLong(0) + "]");
							translation.setId(cursor.getLong(0));
							translation.setTranslation(cursor.getString(1));
							translation.setAttachments(cursor.getString(2));
						}
						cursor.close();
					}
				} catch (SQLiteException exception) {
					LOGE(TAG, "requestGet", exception);
				} finally {
					if (db != null) {
						db.close();
					}
				}
				return translation;
			}

			@Override
			protected void onPostExecute(Translation page) {
				mTask = null;
				listener.responseGet(page);
			}
		}.execute();
	}

	/**
	 * Matches by id alone; an id that matches no row deletes zero rows, and the listener is still
	 * called with no count.
	 */
	public void requestDelete(final Translation translation, final IListener listener) {
		mTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				SQLiteDatabase db = null;
				try {
					db = DictionaryDatabase.this.getWritableDatabase();
					int rows = db.delete(TABLE_DICTIONARY, KEY_ID + "=?",
							new String[]{String.valueOf(translation.getId())});
					LOGD(TAG, "requestDelete rows " + rows + " id = [" + translation.getId() + "]");
				} catch (SQLiteException exception) {
					LOGE(TAG, "requestDelete", exception);
				} finally {
					if (db != null) {
						db.close();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void param) {
				mTask = null;
				listener.responseDelete();
			}
		}.execute();
	}

	/**
	 * Get all translation from DB sorted by word, language
	 *
	 * @param listener
	 */
	public void requestGetAll(final IListener listener) {
		// Reads only id, language, type and word, so each returned Translation lacks translation
		// text and attachments until requestGet fills it.
		mTask = new AsyncTask<Void, Void, ArrayList<Translation>>() {
			@Override
			protected ArrayList<Translation> doInBackground(Void... params) {
				ArrayList<Translation> translationsList = new ArrayList<Translation>();
				SQLiteDatabase db = null;
				try {
					db = DictionaryDatabase.this.getReadableDatabase();

					// Rows come back ordered by word, then by language id.
					Cursor cursor = db.rawQuery("select " + KEY_ID + "," + KEY_LANGUAGE_ID + "," + KEY_TYPE_ID + "," + FIELD_WORD + " from " + TABLE_DICTIONARY + " order by value,language", null);

					if (cursor != null) {
						//Iterate through all cursor items
						if (cursor.moveToFirst()) {
							// The loop checks isCancelled before each step, so stop ends a long
							// read early; the partial list is then dropped because onPostExecute
							// is skipped.
							do {
								// The stored language id must be a valid index into this array.
								Language language = TranslationManager.getLanguages()[cursor.getInt(1)];
								Translation translation = new Translation(language, cursor.getInt(2), cursor.getString(3));
								translation.setId(cursor.getLong(0));
								translationsList.add(translation);
							} while (!isCancelled() && cursor.moveToNext());
						}
						cursor.close();
					}
				} catch (SQLiteException exception) {
					LOGE(TAG, "requestGetAll", exception);
				} finally {
					if (db != null) {
						db.close();
					}
				}
				return translationsList;
			}

			@Override
			protected void onPostExecute(ArrayList<Translation> list) {
				mTask = null;
				listener.responseGetAll(list);
			}
		}.execute();
	}

	/**
	 * Collects each distinct word across all languages and types, in no set order since the query
	 * has no order by clause.
	 */
	public void requestGetAllWords(final IListener listener) {
		mTask = new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> wordsList = new ArrayList<String>();
				SQLiteDatabase db = null;
				try {
					db = DictionaryDatabase.this.getReadableDatabase();

					Cursor cursor = db.rawQuery("select distinct " + FIELD_WORD + " from " + TABLE_DICTIONARY, null);

					if (cursor != null) {
						//Iterate through all cursor items
						if (cursor.moveToFirst()) {
							do {
								wordsList.add(cursor.getString(0));
							} while (!isCancelled() && cursor.moveToNext());
						}
						cursor.close();
					}
				} catch (SQLiteException exception) {
					LOGE(TAG, "requestGetAllWords", exception);
				} finally {
					if (db != null) {
						db.close();
					}
				}
				return wordsList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> list) {
				mTask = null;
				listener.responseGetAllWords(list);
			}
		}.execute();
	}

	/**
	 * Async result interface on each method
	 */
	public interface IListener {
		/**
		 * Receives the object passed to requestAdd, with its id set from the insert.
		 */
		void responseAdd(Translation translation);

		void responseGet(Translation translation);

		/**
		 * Gives no sign of whether any row was deleted.
		 */
		void responseDelete();

		void responseGetAll(ArrayList<Translation> list);

		void responseGetAllWords(ArrayList<String> list);
	}
}
