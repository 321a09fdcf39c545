/*
 * Drives WriteJournalActivity and its WriteJournalFragment under Robolectric through new entries,
 * edits, labels, photos, video, speech, e-mail and the save and back rules. Results are read back
 * from the application's entries for one fixed day. Each test builds the activity from an intent
 * carrying ADateId, plus AJournal when editing, types into the fragment's fields and clicks views
 * through click, which idles the main looper. Results from other screens are fed back by hand with
 * receiveResult. The fragment keeps savedTitle, savedText, subFolder and folderPath in static
 * fields, so setUp resets them along with the file provider state. Media copies finish on worker
 * threads, so those tests poll with BackupTest.waitFor.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.model.Category;
import app.model.Journal;

import com.raltanex.ajf.activities.AddLocationMapActivity;
import com.raltanex.ajf.activities.WriteJournalActivity;
import com.raltanex.ajf.fragments.WriteJournalFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing and editing a journal entry (WriteJournalActivity hosting WriteJournalFragment). */
@RunWith(RobolectricTestRunner.class)
public class WriteJournalTest {
	/**
	 * Every entry, media folder and edit intent in these tests uses this date id.
	 */
	static final String D = "2024-03-05";
	TJApplication app;

	@Before
	public void setUp() throws Exception {
		FileProviderReset.clear();
		app = (TJApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // storage is never granted on API 33+
		// Static drafts outlive an activity within the test process, so they are emptied before
		// each test.
		WriteJournalFragment.savedTitle = WriteJournalFragment.savedText = "";
	}

	/** From the month view's "Journal" choice: title, text, another label and a location are saved on that day. */
	@Test
	public void newEntryIsSavedOnItsDay() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("catsPref", true).commit();
		PrefStore.loadCatPrefs(app);
		app.addCategory(new Category("Work"));
		MonthlyActivity month = Robolectric.buildActivity(MonthlyActivity.class).setup().get();
		MonthlyActivity.selectedDateId = D;
		// Choice 0 opens the journal writer for the selected date. The intent it starts is then
		// built as its own activity.
		month.openJournalOrMemo(month, 0);
		WriteJournalActivity a = open(shadowOf(month).getNextStartedActivity());
		WriteJournalFragment f = a.writeJournalFragment;
		f.titleEdit.setText("Walk");
		f.bodyEdit.setText("Rain all day");
		click(a, R.id.addjournal_category);
		// The index comes from the fragment's labelNames, so the click follows that list's order
		// rather than a fixed position.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(WriteJournalFragment.labelNames).indexOf("Work"));
		assertEquals("[Work]", f.categoryLabel.getText().toString());
		click(a, R.id.addjournal_location_text);
		Intent pick = shadowOf(a).getNextStartedActivity();
		AddLocationMapActivity loc = Robolectric.buildActivity(AddLocationMapActivity.class, pick).setup().get();
		loc.addressEditText.setText("1 Main St");
		loc.useLocationButton.performClick();
		// The location screen was built separately, so its result code and intent are handed back
		// to the writer explicitly.
		shadowOf(a).receiveResult(pick, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		click(a, R.id.addjournal_save);
		assertTrue(a.isFinishing());
		Journal j = only();
		assertEquals("Walk", j.getTitle());
		assertEquals("Rain all day", j.getText());
		assertEquals("Work", j.getCat());
		// The stored address is compared trimmed, so whitespace added around it on save does not
		// matter.
		assertEquals("1 Main St", j.getAddress().trim());
	}

	/** "Manage labels" opens the label editor; the label made there becomes the entry's label. */
	@Test
	public void manageLabelsGivesTheNewLabel() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("catsPref", true).commit();
		PrefStore.loadCatPrefs(app);
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		click(a, R.id.addjournal_category);
		// Item 0 of the label list is Manage labels. The editor's RESULT_OK with an ACat category
		// then becomes the entry's label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(CategoryEditorActivity.class.getName(), editor.getComponent().getClassName());
		shadowOf(a).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("ACat", new Category("Trips")));
		assertEquals("[Trips]", a.writeJournalFragment.categoryLabel.getText().toString());
	}

	/** Editing from the day view ("AJournal"): same row, new text, RESULT_OK with the entry; the untouched location stays. */
	@Test
	public void editKeepsIdAndLocation() {
		// The folder name has the MMdd_HHmmss form that mediaFolderName checks.
		Journal j = addJournal("0305_101010");
		WriteJournalActivity a = open(edit(j));
		assertEquals("Old", a.writeJournalFragment.bodyEdit.getText().toString());
		a.writeJournalFragment.bodyEdit.setText("New");
		click(a, R.id.addjournal_save);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(j.getId(), ((Journal) shadowOf(a).getResultIntent().getSerializableExtra("AJournal")).getId());
		Journal row = only();
		assertEquals(j.getId(), row.getId());
		assertEquals("New", row.getText());
		// The location was never edited, so the stored address must survive the save.
		assertEquals("Park", row.getAddress());
	}

	/** With labels on, an entry whose label was deleted is saved with it. */
	@Test
	public void editKeepsADeletedLabel() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("catsPref", true).commit();
		PrefStore.loadCatPrefs(app);
		Journal j = addJournal("0305_101010");
		// Trips is never added as a category, so on save it is a label that no longer exists in
		// the list.
		j.setCat("Trips");
		app.updateJournal(j, false);
		WriteJournalActivity a = open(edit(j));
		click(a, R.id.addjournal_save);
		assertEquals("Trips", only().getCat());
	}

	/** Photo: the camera result lands in the entry's media folder and the gallery; back then warns; the context menu deletes it. */
	@Test
	public void photoLandsInMediaFolderAndGallery() throws Exception {
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		WriteJournalFragment f = a.writeJournalFragment;
		click(a, R.id.addjournal_photo);
		// The photo click first starts a permission request, not the camera.
		assertTrue(shadowOf(a).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
		// Request code 50 belongs to the photo. Grant results 0 and -1 mean the first permission
		// granted and the second denied, yet the camera intent must still follow.
		a.onRequestPermissionsResult(50, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[]{0, -1});
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = writeJpeg(a, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)); // the camera writes into that row
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		BackupTest.waitFor(() -> f.gallery.getVisibility() == View.VISIBLE); // saved on a worker thread
		File folder = new File(JournalFiles.getMediaPath(D) + WriteJournalFragment.subFolder);
		assertEquals(2, folder.list().length); // the photo and its dot thumbnail
		assertEquals(1, f.gallery.getAdapter().getCount());
		// The camera's original file no longer exists once the result is handled.
		assertFalse(shot.exists());
		a.onBackPressed();
		// With a photo saved but no entry saved, back warns about unsaved files.
		assertEquals(app.getString(R.string.unsaved_files_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Menu item 333 chosen on gallery position 0 deletes the photo and its thumbnail. The
		// folder ends empty and the gallery is hidden.
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(333) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(f.gallery, 0, 0);
			}
		});
		assertEquals(0, folder.list().length);
		assertEquals(View.GONE, f.gallery.getVisibility());
	}

	/** The menu's "Photo from the gallery" picks an image row; the image lands in the media folder and the gallery. */
	@Test
	public void galleryPhotoLandsInMediaFolderAndGallery() throws Exception {
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		chooseMenuItem(a, R.id.wj_photo_gallery);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Request code 11 identifies the gallery pick, which uses ACTION_PICK on external images.
		assertEquals(11, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "Beach.jpg");
		// A media store row is inserted so the picked uri resolves to a file with real image
		// bytes.
		Uri image = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File picked = writeJpeg(a, image);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		BackupTest.waitFor(() -> a.writeJournalFragment.gallery.getVisibility() == View.VISIBLE);
		// The folder again holds two files: the copied image and its thumbnail.
		assertEquals(2, new File(JournalFiles.getMediaPath(D) + WriteJournalFragment.subFolder).list().length);
		assertEquals(1, a.writeJournalFragment.gallery.getAdapter().getCount());
		assertTrue(picked.exists()); // the gallery keeps its own copy
	}

	/** A gallery view handed back for the other photo shows that photo. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recycledGalleryViewShowsItsOwnPhoto() throws Exception {
		Journal j = addJournal("0305_101010");
		File folder = new File(JournalFiles.getMediaPath(D) + "0305_101010");
		folder.mkdirs();
		// Two PNGs named with a leading ".I", 40 and 20 pixels wide. Their widths tell the two
		// photos apart in the adapter's views.
		for (int w : new int[] { 40, 20 })
			try (FileOutputStream out = new FileOutputStream(new File(folder, ".I" + w + ".png"))) {
				Bitmap.createBitmap(w, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		WriteJournalFragment f = open(edit(j)).writeJournalFragment;
		Adapter photos = f.gallery.getAdapter();
		int second = ((ImageView) photos.getView(1, null, f.gallery)).getDrawable().getIntrinsicWidth();
		ImageView v = (ImageView) photos.getView(0, null, f.gallery);
		assertNotEquals(second, v.getDrawable().getIntrinsicWidth());
		// Passing v back as the convert view for position 1 must replace its drawable, so a reused
		// view does not keep position 0's photo.
		photos.getView(1, v, f.gallery);
		assertEquals(second, v.getDrawable().getIntrinsicWidth());
	}

	/** A recorded video that cannot be copied (a file holds the media folder's name) stays where the camera left it. */
	@Test
	public void recordedVideoIsKeptWhenItsCopyFails() throws Exception {
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		chooseMenuItem(a, R.id.wj_record_video);
		shadowOf(a).getNextStartedActivity();
		// Request code 51 belongs to video recording, with the same grant results as the photo
		// test.
		a.onRequestPermissionsResult(51, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[]{0, -1});
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, "Clip.mp4");
		Uri video = a.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		// writeJpeg is reused for the video row, since it only needs the row's DATA path.
		File clip = writeJpeg(a, video);
		File folder = new File(JournalFiles.getMediaPath(D));
		folder.getParentFile().mkdirs();
		// A plain file at the media folder's path stops the copy. The general_error toast appears
		// and the recorded clip stays in place.
		assertTrue(folder.createNewFile());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(video));
		BackupTest.waitFor(() -> app.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(clip.exists());
	}

	/** The date picker's day is kept over a trip to another screen and the entry is saved on it. */
	@Test
	public void pickedDateIsKept() {
		ActivityController<WriteJournalActivity> c = Robolectric.buildActivity(WriteJournalActivity.class,
				new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D)).setup();
		click(c.get(), R.id.addjournal_dateText);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month index 2 is March, so the entry moves from day 5 to day 9.
		picker.updateDate(2024, 2, 9);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming checks that the picked date outlives the activity going to the
		// background.
		c.pause().resume();
		c.get().writeJournalFragment.bodyEdit.setText("Text");
		click(c.get(), R.id.addjournal_save);
		// The entry must be stored on the picked day, not on D.
		assertEquals(1, app.getEntriesForDate("2024-03-09", null).size());
	}

	/** Speech input: the first match, capitalised, is appended to the text. */
	@Test
	public void speechGoesIntoTheText() {
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		click(a, R.id.wj_speak_now1);
		Intent speak = shadowOf(a).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speak.getAction());
		// Two matches are returned and only the first is used.
		ArrayList<String> heard = new ArrayList<>(Arrays.asList("rain all day", "rain all they"));
		shadowOf(a).receiveResult(speak, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		// The match is capitalised, and a full stop and a newline are added after it in the empty
		// text.
		assertEquals("Rain all day.\n", a.writeJournalFragment.bodyEdit.getText().toString());
	}

	/** The entry's files are listed, open on a tap and go with its title and text by e-mail, as FileProvider uris. */
	@Test
	public void filesAreListedOpenedAndEmailed() throws Exception {
		Journal j = addJournal("0305_101010");
		File dir = new File(JournalFiles.getMediaPath(D) + "0305_101010");
		dir.mkdirs();
		new File(dir, "I101010.jpg").createNewFile();
		// The dot-prefixed file is the thumbnail and is not listed, so the gallery counts one
		// item.
		new File(dir, ".I101010.jpg").createNewFile();
		WriteJournalActivity a = open(edit(j));
		assertEquals(1, a.writeJournalFragment.gallery.getAdapter().getCount());
		a.writeJournalFragment.gallery.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals("image/*", view.getType());
		assertEquals("com.raltanex.ajf.provider", view.getData().getAuthority());
		click(a, R.id.addjournal_email);
		// E-mail also goes through a chooser, and the send intent sits in its EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("Walk", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Old", send.getStringExtra(Intent.EXTRA_TEXT));
		List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("com.raltanex.ajf.provider", files.get(0).getAuthority());
		// Only the visible file is attached, addressed by its path under the entry's folder.
		assertTrue(files.get(0).getPath(), files.get(0).getPath().endsWith("/0305_101010/I101010.jpg"));
	}

	/** Back with unsaved text asks to save; "No" leaves without saving. */
	@Test
	public void backWithUnsavedTextAsks() {
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		a.writeJournalFragment.bodyEdit.setText("Draft");
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.unsaved_changes_title), shadowOf(dialog).getTitle());
		// The negative button leaves without saving, so the activity finishes and the day stays
		// empty.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(app.getEntriesForDate(D, null).isEmpty());
	}

	/** Rules: the text is required (empty or the placeholder is refused with the warning, even with a title); the title is not. */
	@Test
	public void textIsRequiredTitleIsNot() {
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		WriteJournalFragment f = a.writeJournalFragment;
		// Empty text is refused with the warning_no_text alert.
		f.bodyEdit.setText("");
		click(a, R.id.addjournal_save);
		assertEquals(app.getString(R.string.warning_no_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		f.titleEdit.setText("Only a title");
		// The placeholder text entry_text is refused even when a real title is given.
		f.bodyEdit.setText(app.getString(R.string.entry_text));
		click(a, R.id.addjournal_save);
		assertFalse(a.isFinishing());
		assertTrue(app.getEntriesForDate(D, null).isEmpty());
		f.titleEdit.setText(app.getString(R.string.entry_title));
		f.bodyEdit.setText("A first line of more than thirty letters\nmore");
		click(a, R.id.addjournal_save);
		// A title left as the placeholder entry_title is replaced by the text's first line, cut to
		// 29 characters.
		assertEquals("A first line of more than thi", only().getTitle());
	}

	/** Rules: the media folder is "MMdd_HHmmss" in the year folder and is stored with the entry; an entry
	 *  whose type is a one-letter code gets a new folder there. */
	@Test
	public void mediaFolderName() {
		WriteJournalActivity a = open(new Intent(app, WriteJournalActivity.class).putExtra("ADateId", D));
		String sub = WriteJournalFragment.subFolder;
		// Four digits, an underscore and six digits.
		assertTrue(sub, sub.matches("\\d{4}_\\d{6}"));
		a.writeJournalFragment.bodyEdit.setText("Text");
		click(a, R.id.addjournal_save);
		assertEquals(sub, only().getSubFolder());
		// An entry whose stored folder is the one character "0" gets a fresh name with an
		// underscore when opened, and folderPath becomes D's media path.
		Journal old = addJournal("0");
		open(edit(old));
		assertTrue(WriteJournalFragment.subFolder.contains("_"));
		assertEquals(JournalFiles.getMediaPath(D), WriteJournalFragment.folderPath);
	}

	/** Writes a 40x30 JPEG to the file of a media store row, as the camera or the gallery holds it. */
	private static File writeJpeg(Activity a, Uri uri) throws Exception {
		Cursor row = a.getContentResolver().query(uri, null, null, null, null);
		row.moveToFirst();
		// The row's DATA column names the file the camera or gallery would hold. Its parent
		// folders are made before writing.
		File file = new File(row.getString(row.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
		row.close();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private WriteJournalActivity open(Intent intent) {
		return Robolectric.buildActivity(WriteJournalActivity.class, intent).setup().get();
	}

	private Intent edit(Journal j) {
		return new Intent(app, WriteJournalActivity.class).putExtra("AJournal", j).putExtra("ADateId", D);
	}

	/** Picks an item of the screen's options menu, as the menu key opens it. */
	private static void chooseMenuItem(Activity a, int id) {
		// onCreatePanelMenu fills a RoboMenu as the activity builds its options menu, and the
		// found item is then dispatched as if the user picked it.
		Menu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after each click runs posted work and shows dialogs before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Journal addJournal(String folder) {
		Journal j = new Journal(D);
		j.setTitle("Walk");
		j.setText("Old");
		j.setTime("10:00");
		j.setCat("Personal");
		j.setSubFolder(folder);
		j.setAddress("Park");
		app.insertJournal(j, false);
		return j;
	}

	/**
	 * Exactly one entry must exist on D, so a duplicate or missing save fails here.
	 */
	private Journal only() {
		List<Journal> day = app.getEntriesForDate(D, null);
		assertEquals(1, day.size());
		return day.get(0);
	}

	/** An address passed to the location screen keeps its position when used. */
	@Test
	public void locationScreenKeepsThePassedAddress() {
		Address at = new Address(Locale.getDefault());
		at.setAddressLine(0, "1 Main St");
		at.setLatitude(51.5);
		// The AAddress extra carries a latitude of 51.5, and the result's AAddress must keep it
		// after Use is pressed.
		Intent i = new Intent(app, AddLocationMapActivity.class).putExtra("AAddress", at).putExtra("AAddressString", "1 Main St");
		AddLocationMapActivity loc = Robolectric.buildActivity(AddLocationMapActivity.class, i).setup().get();
		loc.useLocationButton.performClick();
		Address used = shadowOf(loc).getResultIntent().getParcelableExtra("AAddress");
		assertEquals(51.5, used.getLatitude(), 0);
	}
}
