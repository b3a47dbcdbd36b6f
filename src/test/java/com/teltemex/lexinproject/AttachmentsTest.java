/*
 * Checks the attachments screen: after an English look-up of hund the action bar offers the sound
 * links, the list shows both, and a word without links hides the item again. A second test uses
 * ShadowMediaPlayer to check that a failing sound ends the progress, that only one sound plays at
 * a time and that leaving the screen releases the player.
 */
package com.teltemex.lexinproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttachmentsTest extends AppTest {

	private static final String SOUND = "http://folkets-lexikon.csc.kth.se/sound/hund.mp3";

	private boolean attachmentsOffered() {
		// Builds a fresh menu instead of reading the action bar, so the check applies the
		// activity's current visibility rule to the held translation.
		final MenuBuilder menu = new MenuBuilder(mActivity);
		mActivity.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.menu_attachments).isVisible();
	}

	private ListView openAttachments() {
		start();
		// Position 5 is English, type 0.
		lookUp(5, 0, "hund");
		assertTrue(attachmentsOffered());
		shadowOf(mActivity).clickMenuItem(R.id.menu_attachments);
		idle();
		return view(R.id.listView1);
	}

	@Test
	public void attachmentsListTheSoundLinks() {
		final ListView list = openAttachments();
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		assertEquals(List.of(SOUND, "http://folkets-lexikon.csc.kth.se/sound/hundar.mp3"), rows);
		shadowOf(mActivity).clickMenuItem(android.R.id.home);
		idle();
		assertNotNull(view(R.id.button2));
		lookUp(5, 0, "hus");
		assertFalse(attachmentsOffered());
	}

	private boolean progressShown() {
		return mActivity.getWindow().getDecorView().findViewById(mActivity.getResources()
				.getIdentifier("progress_circular", "id", "android")).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tapPlaysOneSoundUntilTheScreenIsLeft() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the MediaPlayer that the app makes; the first link gets a
		// 60 s duration and the second fails with IOException.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(SOUND.replace("hund", "hundar")), new IOException());
		final ListView list = openAttachments();
		// a sound that can't be fetched stops the progress
		list.getChildAt(1).performClick();
		assertTrue(progressShown());
		waitFor(() -> !progressShown());
		list.getChildAt(0).performClick();
		waitFor(() -> player[0].isPlaying());
		list.getChildAt(1).performClick();
		// Sleeping and idling lets any effect of the second tap arrive before the checks.
		Thread.sleep(300);
		idle();
		// the tap while one plays is ignored: the first sound goes on
		assertTrue(player[0].isPlaying());
		assertEquals(DataSource.toDataSource(SOUND), shadowOf(player[0]).getDataSource());
		shadowOf(mActivity).clickMenuItem(android.R.id.home);
		idle();
		assertFalse(player[0].isPlaying());
		// END is the state after release(), so Up both stopped and released the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}
}
