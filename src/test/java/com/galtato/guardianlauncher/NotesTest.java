/*
 * Covers the notes screens end to end. Note_Write saves a text with a background colour picked
 * from a dialog, and NoteRecord lists saved notes with matching backgrounds. A tap on a row opens
 * the editor for that note, and selected rows are deleted together after a confirmation. Notes
 * persist between activities, so a NoteRecord built afterwards lists what earlier editors saved.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/**
	 * The colour dialog has to be opened from note_write_chang_bg before one of its buttons can be
	 * clicked; saving must finish the editor.
	 */
	private void writeNote(String text, int colorButton) {
		Note_Write write = Robolectric.buildActivity(Note_Write.class).setup().get();
		((EditText) write.findViewById(R.id.note_edit)).setText(text);
		write.findViewById(R.id.note_write_chang_bg).performClick();
		ShadowDialog.getLatestDialog().findViewById(colorButton).performClick();
		write.findViewById(R.id.return_and_save).performClick();
		assertTrue(write.isFinishing());
	}

	private ListView list(NoteRecord record) {
		// The list is filled by posted work, so the main looper runs before the ListView is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) record.findViewById(R.id.note_list);
	}

	private String text(View row) {
		return ((TextView) row.findViewById(R.id.note_context)).getText().toString();
	}

	/**
	 * Searches the laid-out children, not the adapter, so only rows on screen are found; a missing
	 * text fails the test.
	 */
	private View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(text(list.getChildAt(i)))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no note " + text);
	}

	@Test
	public void savedNoteIsListedWithItsColourAndCanBeEdited() {
		writeNote("buy milk", R.id.note_bg_3);
		ActivityController<NoteRecord> c = Robolectric.buildActivity(NoteRecord.class).setup();
		ListView list = list(c.get());
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("buy milk", text(row));
		// Choosing note_bg_3 must give the row the green rounded background.
		assertEquals(R.drawable.note__item_radius_green,
				shadowOf(row.findViewById(R.id.note_item_normal).getBackground()).getCreatedFromResId());

		row.performClick();
		// The tap starts Note_Write with an intent naming this note; building the editor from it
		// edits that note, so the count stays 1.
		Intent edit = shadowOf(c.get()).getNextStartedActivity();
		Note_Write write = Robolectric.buildActivity(Note_Write.class, edit).setup().get();
		((EditText) write.findViewById(R.id.note_edit)).setText("buy bread");
		write.findViewById(R.id.return_and_save).performClick();
		// Pausing and resuming NoteRecord makes it show the edited text.
		c.pause().resume();
		list = list(c.get());
		assertEquals(1, list.getCount());
		assertEquals("buy bread", text(list.getChildAt(0)));
	}

	@Test
	public void severalSelectedNotesAreDeletedAtOnce() {
		writeNote("one", R.id.note_bg_1);
		writeNote("two", R.id.note_bg_2);
		writeNote("three", R.id.note_bg_4);
		NoteRecord record = Robolectric.buildActivity(NoteRecord.class).setup().get();
		ListView list = list(record);
		assertEquals(3, list.getCount());
		// notes written in the same second have no fixed order: pick them by their text
		View one = row(list, "one");
		// The long press starts selection; with the tap after it, "one" ends up selected, as the
		// final count shows.
		one.performLongClick();
		one.performClick();
		row(list, "three").performClick();
		// a second tap unselects a note and gives it back its colour
		View two = row(list, "two");
		two.performClick();
		two.performClick();
		assertEquals(R.drawable.note__item_radius_blue,
				shadowOf(two.findViewById(R.id.note_item_normal).getBackground()).getCreatedFromResId());
		ViewGroup bar = (ViewGroup) record.findViewById(R.id.top_selected_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Child 1 of the selection bar asks to delete the selected notes; the positive button of
		// its dialog confirms.
		bar.getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list = list(record);
		// "one" and "three" are gone; "two" was tapped twice, so it was unselected and stays.
		assertEquals(1, list.getCount());
		assertEquals("two", text(list.getChildAt(0)));
	}
}
