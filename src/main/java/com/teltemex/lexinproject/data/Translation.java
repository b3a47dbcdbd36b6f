/*
 * Carries one look-up through the app: the article and links are set once found, the database sets
 * its id and the history list its deleted flag. It crosses screens as a Parcel. Links are kept as
 * one string and split into Attachment objects on demand.
 */
package com.teltemex.lexinproject.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltemex.lexinproject.providers.TranslationManager;
import com.teltemex.lexinproject.utils.XmlUtils;

/**
 * One word looked up in one language and type, with the article that was found for it, its sound
 * links and its row id in the database.
 */
public class Translation implements Parcelable {

	private final Language mLanguage;

	private final int mType;

	private final String mWord;

	/**
	 * Null until the database or the service supplies an article.
	 */
	private String mTranslation;

	private String mAttachments;

	private long mId;

	private boolean mDeleted;

	/**
	 * One link of the article, a sound file.
	 */
	public static class Attachment {

		public final String mUrl;

		public Attachment(final String url) {
			mUrl = url;
		}
	}

	public Translation(final Language language, final int type, final String word) {
		mLanguage = language;
		mType = type;
		mWord = word;
	}

	private Translation(final Parcel in) {
		// Reads in exactly the order writeToParcel writes: language index, type, word, then
		// article, links, id and flag; the language comes back as the shared D.LANGUAGES element.
		this(TranslationManager.getLanguages()[in.readInt()], in.readInt(), in.readString());
		mTranslation = in.readString();
		mAttachments = in.readString();
		mId = in.readLong();
		mDeleted = in.readInt() != 0;
	}

	public Language getLanguage() {
		return mLanguage;
	}

	public int getType() {
		return mType;
	}

	public String getWord() {
		return mWord;
	}

	public String getTranslation() {
		return mTranslation;
	}

	public void setTranslation(final String translation) {
		mTranslation = translation;
	}

	public String getAttachments() {
		return mAttachments;
	}

	public void setAttachments(final String attachments) {
		mAttachments = attachments;
	}

	/**
	 * @return one Attachment for each link kept in getAttachments()
	 */
	public Attachment[] getAttachmentsArray() {
		// A null string becomes empty, and TextUtils.split gives no elements for empty input, so a
		// translation without links yields a zero-length array; two links joined by a newline give
		// two Attachments.
		final String[] urls = TextUtils.split(mAttachments == null ? "" : mAttachments, XmlUtils.URL_SEPARATOR);
		final Attachment[] attachments = new Attachment[urls.length];
		for (int i = 0; i < urls.length; i++) {
			attachments[i] = new Attachment(urls[i]);
		}
		return attachments;
	}

	public long getId() {
		return mId;
	}

	public void setId(final long id) {
		mId = id;
	}

	public boolean isDeleted() {
		return mDeleted;
	}

	public void setDeleted(final boolean deleted) {
		mDeleted = deleted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The Language is written only as its id, which the reader uses as an index into
		// D.LANGUAGES.
		out.writeInt(mLanguage.getId());
		out.writeInt(mType);
		out.writeString(mWord);
		out.writeString(mTranslation);
		out.writeString(mAttachments);
		out.writeLong(mId);
		out.writeInt(mDeleted ? 1 : 0);
	}

	public static final Parcelable.Creator<Translation> CREATOR = new Parcelable.Creator<Translation>() {
		@Override
		public Translation createFromParcel(final Parcel in) {
			return new Translation(in);
		}

		@Override
		public Translation[] newArray(final int size) {
			return new Translation[size];
		}
	};
}
