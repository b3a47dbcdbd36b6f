/*
 * Checks the history screen built from three look-ups: rows sorted by word then language name, a
 * tap starting LexinActivity again with the row's word, language and type as extras and answered
 * from the database, and a wide enough swipe deleting a row both from the list and from the stored
 * table.
 */
package com.teltemex.lexinproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.lexinproject.ui.PreviewFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryTest extends AppTest {

	/**
	 * Three look-ups, then the History item.
	 */
	private ListView openHistory() {
		start();
		lookUp(5, 0, "hus");
		lookUp(5, 0, "hund");
		lookUp(0, 0, "hund");
		return reopen();
	}

	private ListView reopen() {
		shadowOf(mActivity).clickMenuItem(R.id.menu_history);
		idle();
		final ListView list = view(R.id.listView2);
		// The history list is filled from the database in the background, so its adapter appears
		// only later.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static List<String> rows(final ListView list) {
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}

	@Test
	public void historyListsTranslationsByWordThenLanguage() {
		final ListView list = openHistory();
		assertEquals(Arrays.asList("hund albanska, to", "hund Engelskt, to", "hus Engelskt, to"), rows(list));
		shadowOf(mActivity).clickMenuItem(android.R.id.home);
		idle();
		assertNotNull(view(R.id.button2));
	}

	@Test
	public void tapLooksTheWordUpAgain() {
		final ListView list = openHistory();
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		final Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("hund", intent.getStringExtra(PreviewFragment.ID_REQUEST));
		assertEquals(5, intent.getIntExtra(PreviewFragment.ID_LANGUAGE, -1));
		assertEquals(0, intent.getIntExtra(PreviewFragment.ID_TYPE, -1));
		start(intent);
		waitFor(() -> article().contains("hund dog"));
		// All three requests came from openHistory's look-ups; the repeat added none, so it was
		// answered from the database.
		assertEquals(3, mServer.requests());
	}

	@Test
	public void swipedRowIsDeleted() {
		ListView list = openHistory();
		// A drag of 30 % of the row width does not delete; one of 80 % does.
		swipe(list, list.getChildAt(1), 0.3f);
		assertEquals(3, list.getCount());
		swipe(list, list.getChildAt(1), 0.8f);
		assertEquals(2, list.getCount());
		// a swipe is no tap
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		waitFor(() -> stored().size() == 2);
		// The deleted row was English hund, so the table keeps English hus and Albanian hund, in
		// insertion order.
		assertEquals(Arrays.asList("hus", "hund"), stored());
		shadowOf(mActivity).clickMenuItem(android.R.id.home);
		idle();
		list = reopen();
		assertEquals(Arrays.asList("hund albanska, to", "hus Engelskt, to"), rows(list));
	}

	/**
	 * Drags the row sideways by the share of its width.
	 */
	private static void swipe(final ListView list, final View row, final float share) {
		final float y = row.getTop() + row.getHeight() / 2f;
		final long time = SystemClock.uptimeMillis();
		// Three points starting at x = 5: a width of 400 and a share of 0.8 give 5, 165 and 325;
		// the events are 10 ms apart at the row's vertical middle.
		final float[] xs = { 5, 5 + row.getWidth() * share / 2, 5 + row.getWidth() * share };
		final int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], xs[i], y, 0));
		}
		idle();
	}
}
