/*
 * Holds a dictionary's fixed description; the values are set once, read through getters, and every
 * longer constructor passes only types, id, shortcut, locale and name on to the five-argument one.
 */
package com.teltemex.lexinproject.data;

/**
 * One dictionary of D.LANGUAGES: how many types (directions) it offers, its position in that
 * array, the shortcut that the service knows it by and the name that the screens show.
 */
public class Language {

	/**
	 * A count, not a bit set: 2 means the first two entries of D.TYPES_ALL.
	 */
	private final int mTypes;

	/**
	 * Must equal the object's index in D.LANGUAGES, because Translation writes this id to a Parcel
	 * and finds the Language again by indexing that array.
	 */
	private final int mId;

	private final String mShortcut;

	private final String mName;

	public Language(final int types, final int id, final String shortcut, final String code, final String locale,
			final String name, final String title, final String authors, final String translators) {
		this(types, id, shortcut, locale, name);
	}

	public Language(final int types, final int id, final String shortcut, final String locale, final String name,
			final String title, final String authors, final String translators) {
		this(types, id, shortcut, locale, name);
	}

	public Language(final int types, final int id, final String shortcut, final String locale, final String name,
			final String title) {
		this(types, id, shortcut, locale, name);
	}

	public Language(final int types, final int id, final String shortcut, final String locale, final String name) {
		mTypes = types;
		mId = id;
		mShortcut = shortcut;
		mName = name;
	}

	/**
	 * @return how many of D.TYPES_ALL, from the first on, the dictionary offers
	 */
	public int getTypesCount() {
		return mTypes;
	}

	public int getId() {
		return mId;
	}

	public String getShortcut() {
		return mShortcut;
	}

	public String getName() {
		return mName;
	}

	/**
	 * The language spinner shows this.
	 */
	@Override
	public String toString() {
		return mName;
	}
}
