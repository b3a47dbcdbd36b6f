package com.teltemex.lexinproject.providers;

import static com.teltemex.lexinproject.utils.LogUtils.LOGD;
import static com.teltemex.lexinproject.utils.LogUtils.LOGE;

import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltemex.lexinproject.data.D;
import com.teltemex.lexinproject.data.Translation;
import com.teltemex.lexinproject.utils.XmlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Looks up a word in one of two dictionary web services, downloads the reply on an AsyncTask and
 * parses its body with HtmlCleaner. mTask and the translator state are shared between the UI
 * thread and that task.
 */
public class LexinTranslator extends TranslatorBase {

	private static final String	LEXIN_URL		= "http://lexin.nada.kth.se/lexin/service?searchinfo=";

	private static final String	FOLKETS_URL		= "http://folkets-lexikon.csc.kth.se/folkets/service?lang=";

	private static final String	INGEN_UNIK_SUFFIX	= " - Ingen ";

	private static final String	XPATH_BODY		= "//body";

	private static final String	XPATH_BODY_URLS	= XPATH_BODY + "//a";

	private final HttpClient	mHttpClient;

	private static final String	TAG				= "LexinTranslator";

	private AsyncTask<?, ?, ?>	mTask;

	public LexinTranslator(final SherlockFragment parent) {
		super(parent);
		// The connect and read timeouts are both 40 seconds. Only the "http" scheme on port 80 is
		// registered, so this client can only execute plain http URLs.
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 40000);
		HttpConnectionParams.setSoTimeout(params, 40000);
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// A thread-safe connection manager lets the one client serve requests from background
		// tasks, with at most 100 pooled connections.
		final ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		mHttpClient = new DefaultHttpClient(cm, params);
	}

	@Override
	public void translate(final Translation translation, final IListener listener) {
		LOGD(TAG, "translate >>");
		final StringBuilder request = new StringBuilder();
		// Only the "Engelskt" language goes to the Folkets service. Type 0 means Swedish to
		// English, and any other type means English to Swedish. Every other language goes to the
		// Lexin service.
		if (translation.getLanguage().getName().equals(D.STR_ENGELSKT)) {
			request.append(FOLKETS_URL);
			if (translation.getType() == 0) {
				// from swedish to english
				request.append("sv");
			} else {
				// from english to swedish
				request.append("en");
			}
			request.append("&interface=en");
			request.append("&word=");
			try {
				// UTF-8 is always supported in Java, so the catch is not expected to run. If it
				// did, the word would be left out of the URL.
				request.append(URLEncoder.encode(translation.getWord(), "UTF-8"));
			} catch (final UnsupportedEncodingException ex) {
				LOGE(TAG, "translate", ex);
			}
		} else {
			request.append(LEXIN_URL);
			// Lexin expects "searchinfo=<type>,<shortcut>,<word>;". For example, the word "köpa"
			// is encoded as "k%C3%B6pa".
			request.append(TranslationManager.id2Type(translation.getType()));
			request.append(",");
			request.append(translation.getLanguage().getShortcut());
			request.append(",");
			try {
				request.append(URLEncoder.encode(translation.getWord(), "UTF-8"));
			} catch (final UnsupportedEncodingException ex) {
				LOGE(TAG, "translate", ex);
			}
			request.append(";");
		}
		// The state must be set before the task starts, because parseHTML skips parsing once
		// stop() has put it back to eStop.
		setState(STATE.eTranslate);
		loadUrl(request.toString(), translation, listener);
		LOGD(TAG, "translate <<");
	}

	// download and parse
	protected void loadUrl(final String url, final Translation translation, final IListener listener) {
		LOGD(TAG, "loadUrl >> " + url);
		// The task is kept in mTask so stop() can cancel it. A cancelled AsyncTask never runs
		// onPostExecute, so the listener is not called after stop().
		mTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				LOGD(TAG, "loadUrl >>");
				final StringBuilder sb = new StringBuilder();
				try {
					final HttpGet httpget = new HttpGet(url);
					final HttpResponse response = mHttpClient.execute(httpget);
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						final InputStream instream = entity.getContent();
						try {
							final BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line);
								sb.append("\n");
							}
						} catch (final IOException ex) {
							// In case of an IOException the connection will be released
							// back to the connection manager automatically
							LOGE(TAG, "loadUrl", ex);
							// a page cut short is no reply
							sb.setLength(0);
						} catch (final RuntimeException ex) {
							// In case of an unexpected exception you may want to abort
							// the HTTP request in order to shut down the underlying
							// connection and release it back to the connection manager.
							LOGE(TAG, "loadUrl", ex);
							httpget.abort();
							sb.setLength(0);
						} finally {
							// Closing the input stream will trigger connection release
							try {
								instream.close();
								entity.consumeContent();
							} catch (final Exception ex) {
								LOGE(TAG, "loadUrl", ex);
							}
						}
					}
					// An error status comes with the server's error page, which is no article.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						sb.setLength(0);
					}
				} catch (final Exception ex) {
					LOGE(TAG, "loadUrl", ex);
				}
				LOGD(TAG, "loadUrl <<");
				return parseHTML(sb.toString(), translation);
			}

			@Override
			protected void onPostExecute(final Boolean found) {
				super.onPostExecute(found);
				setState(STATE.eStop);
				if (listener != null) {
					// translation data
					if (found) {
						listener.responseWebGet(translation);
					} else {
						// we have to try find out correct words
						listener.responseWebGetNotFound(translation.getTranslation());
					}
				}
				mTask = null;
			}
		}.execute();
	}

	private boolean parseHTML(final String html, final Translation translation) {
		LOGD(TAG, "parseHTML >>");
		boolean found = false;
		// If stop() was called, the method returns false and leaves the translation untouched.
		if (getState() == STATE.eStop) {
			return found;
		}
		TagNode node = null;
		try {
			LOGD(TAG, "HtmlCleaner >>");
			node = getCleaner().clean(new StringReader(html));
			LOGD(TAG, "HtmlCleaner <<");
		} catch (final IOException exception) {
			LOGE(TAG, "parseHTML", exception);
		}
		// HtmlCleaner gives a body even for an empty reply, so no reply at all, which loadUrl also
		// makes of an error status or a page cut short, is caught here.
		if (node == null || html.length() == 0) {
			LOGE(TAG, "Server returned unexpected result");
		} else {
			Object[] translates = null;
			try {
				LOGD(TAG, "xPath translates >> ");
				translates = node.evaluateXPath(XPATH_BODY);
				LOGD(TAG, "xPath translates << ");
			} catch (final XPatherException exception) {
				LOGE(TAG, "parseHTML", exception);
			}
			if (translates == null || translates.length <= 0) {
				LOGE(TAG, "Server returned unexpected result");
			} else {
				final TagNode translateNode = (TagNode) translates[0];
				// The body is stored even when the word is not found, because the not-found
				// callback passes getTranslation() to the listener. With no reply nothing is
				// stored, and the listener gets null.
				translation.setTranslation(XmlUtils.toXml(translateNode));
				// The match is on the raw HTML and is case-sensitive. For "hund", a page
				// containing "hund - Ingen " counts as not found.
				found = html.indexOf(translation.getWord() + INGEN_UNIK_SUFFIX) == -1;
				if (found) {
					try {
						LOGD(TAG, "xPath translates >> ");
						// get all attachments if any
						final Object[] attachments = node.evaluateXPath(XPATH_BODY_URLS);
						LOGD(TAG, "xPath translates << ");
						translation.setAttachments(XmlUtils.getUrls(attachments));
					} catch (final XPatherException exception) {
						LOGE(TAG, "parseHTML", exception);
					}
				} else {
					LOGE(TAG, "Server returned unexpected result");
				}
			}
		}
		LOGD(TAG, "parseHTML <<");
		return found;
	}

	@Override
	public void stop() {
		// The state is set before cancelling so that a parse already in progress returns early.
		setState(STATE.eStop);
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
}
