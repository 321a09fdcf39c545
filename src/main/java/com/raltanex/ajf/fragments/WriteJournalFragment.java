/*
 * Creates or edits one journal entry, then saves it through the application object and finishes
 * the host activity. initialize reads the entry or date from the intent, fills the views and picks
 * the media folder; saveEntry updates an existing entry or inserts a new one. Attachments arrive
 * through onActivityResult and are copied on worker threads. A Handler then dismisses the progress
 * dialog and rebuilds the gallery from the entry's folder. Most state is static (entry, dateId,
 * timeString, subFolder, the cached text, the picker's date and time), so the nested picker and
 * label dialogs can reach it; they find this fragment by the tag "FragWj".
 */
package com.raltanex.ajf.fragments;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.ui.adapters.GalleryAdapter;
import app.model.Category;
import app.model.Journal;
import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.calendar.TextHelper;

import com.raltanex.ajf.CategoryEditorActivity;
import com.raltanex.ajf.R;
import com.raltanex.ajf.TJApplication;
import com.raltanex.ajf.activities.AddLocationMapActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment to add/edit journal entries.
 */
public class WriteJournalFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Result codes that the worker threads put in Message.arg1; the handler shows a matching
	 * toast, and 0 means the copy failed.
	 */
	public static final int SAVED_PHOTO = 1;
	public static final int SAVED_AUDIO = 2;
	public static final int SAVED_VIDEO = 3;
	/**
	 * Item id of the single "delete file" entry in the gallery's context menu.
	 */
	private static final int CONTEXT_OPTION_DELETE = 333;
	/**
	 * A non-null value means an existing entry is being edited; null means saveEntry will insert a
	 * new one.
	 */
	public static Journal entry;
	public static Category category;
	/**
	 * A value of 2 puts first focus on the body; any other value puts it on the title (see
	 * updateFieldFocus).
	 */
	public static int firstFocus;
	/**
	 * Date key of the entry. onDateSet builds it as year, two-digit month and two-digit day joined
	 * by dashes, and saveEntry joins it with timeString to parse the entry's date-time.
	 */
	public static String dateId;
	/**
	 * Entry time as two-digit hour and minute joined by a colon; onTimeSet builds it that way, and
	 * setupViews seeds it from the entry or the current time.
	 */
	public static String timeString;
	public static String datePattern;
	public static ArrayList<Category> categories;
	public static String[] labelNames;
	/**
	 * Monitor held by saveEntry so that two save events cannot run the update or insert at the
	 * same time.
	 */
	public static final Object lock = new Object();
	/**
	 * Set by the body text watcher through setDirty and cleared at the end of initialize;
	 * handleBack reads it to decide whether to ask about unsaved changes.
	 */
	public static boolean dirty;
	public static TJApplication application;
	public static int hour;
	public static int minute;
	public static Typeface titleTypeface;
	public static int titleStyle;
	public static int titleTextSize;
	// Current entry folder path
	public static String folderPath;
	/**
	 * Title and body cached across activity launches and recreation; setupViews restores them.
	 * saveEntry clears them, and onDestroy clears them when the activity is finishing.
	 */
	public static String savedTitle = "";
	public static String savedText = "";
	/**
	 * Parallel arrays filled by refreshAttachments from the dot-prefixed files in the entry
	 * folder, where the same index in each array refers to the same attachment;
	 * onContextItemSelected and onItemClick index them by gallery position.
	 */
	public static String[] fileNames;
	public static String[] filePaths;
	public static Uri[] fileUris;
	/**
	 * Set by addPendingFile; together with saved, it decides whether onDestroy and handleBack
	 * remove the attachments added on this screen.
	 */
	public static boolean hasUnsavedFiles;
	/**
	 * Name of the attachment folder under folderPath. It defaults to the current date-time in
	 * initialize, unless the entry already has one.
	 */
	public static String subFolder;
	/**
	 * Media store URI that capturePhoto reserves for the camera, or the URI that a picker or the
	 * video recorder returns; the worker threads query it.
	 */
	public static Uri photoUri;
	/**
	 * Date and time fields that seed the picker dialogs. month is zero-based, as in
	 * Calendar.MONTH, so the pickers add 1 when they format it.
	 */
	public static int year;
	public static int month;
	public static int day;
	public TextView categoryLabel;
	public Gallery gallery;
	public Button dateButton;
	public Button timeButton;
	public LinearLayout categoryLayout;
	public EditText bodyEdit;
	public EditText titleEdit;
	public Button locationButton;
	/**
	 * Address picked on the map. saveEntry writes it to a new entry, and to an edited entry when
	 * it is non-null or when the location text is empty.
	 */
	public Address address = null;
	/**
	 * Set only after a successful pass through saveEntry; onDestroy keeps the pending attachments
	 * when it is true.
	 */
	public boolean saved = false;
	/**
	 * Parallel lists of the attachments added on this screen; deleteAttachments removes the file
	 * at each index from both lists.
	 */
	public ArrayList<String> tempNames = new ArrayList<>();
	public ArrayList<String> tempPaths = new ArrayList<>();
	public AlertDialog discardDialog;
	public ProgressDialog progressDialog;
	public AlertDialog warningDialog;
	public Handler handler;
	/**
	 * Source audio path from the recorder (request 15) or the file picker (requests 12 and 17);
	 * the audio copy threads read it.
	 */
	public String audioPath;
	/**
	 * Location shown on the button and passed to the map picker; setAddress and restoreEntry set
	 * it.
	 */
	public String locationText = "";

	/**
	 * Zero pad a date or time part.
	 */
	public static String formatDatePart(int val) {
		return padTwoDigits(val);
	}

	/**
	 * Reads the static categories list as it stands, so populateLabelNames must have filled it
	 * first. A null name matches no category and yields a Category built from null.
	 */
	public static Category findCategoryByName(String name) {
		for (int i = 0; i < categories.size(); i++) {
			Category c = categories.get(i);
			// Exact, case-sensitive match on the first category found. When none matches, a
			// category of that name is returned, so an entry keeps a label that was deleted.
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return new Category(name);
	}

	/**
	 * Zero pad an int to 2 places.
	 */
	public static String padTwoDigits(int val) {
		// A value below ten gets a leading "0": 7 gives "07" and 12 gives "12".
		return ((val < 10) ? "0" + String.valueOf(val) : String.valueOf(val));
	}

	/**
	 * Builds the label dialog's items with "Manage labels" at index 0 and each category shifted up
	 * by one. For example, categories Personal and Work give "Manage labels", "Personal", "Work";
	 * onCategorySelected depends on this offset.
	 */
	public static void populateLabelNames() {
		categories = application.getCategories();
		labelNames = new String[categories.size() + 1];
		labelNames[0] = "Manage labels";
		for (int i = 0; i < categories.size(); i++) {
			Category c = categories.get(i);
			labelNames[i + 1] = c.getName();
		}
	}

	/**
	 * Save the entry and finish the Activity.
	 */
	public void saveEntry() {
		// Synchronized to block multiple save events
		synchronized (lock) {
			// An empty body or one that still holds the hint text counts as no text. In that case
			// a warning is shown and the method returns, so nothing is saved, saved stays false
			// and the activity stays open.
			String text = bodyEdit.getText().toString();
			if (JournalFiles.isEmpty(text) || text.equals(getString(R.string.entry_text))) {
				warningDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.warning_no_text).setMessage
						(R.string.warning_no_text_message).setNeutralButton(R.string.ok, new DialogInterface
						.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						getWarningDialog(WriteJournalFragment.this).cancel();
					}
				}).create();
				warningDialog.show();
				return;
			}
			// The title is taken from the title field, or from the body's first line when that
			// field is empty or holds the hint.
			String title = deriveTitle(text);
			if (entry != null) {
				entry.setTitle(title.trim());
				entry.setText(text.trim());
				// When the address is null but the location text is non-empty, which is the case
				// after restoreEntry loaded a location, the entry's stored address is left as it
				// was.
				if (address != null || JournalFiles.isEmpty(locationText))
					entry.setAddress(address);
				entry.setDateId(dateId);
				entry.setTime(timeString);
				// dateId and timeString are joined with no separator before DateUtil parses them.
				entry.setDateTime(DateUtil.parseDateTimeAtCurrentSecond(dateId + timeString));
				entry.setCategory(category.getName());
				// An existing sub-folder is kept whenever TextHelper.isLongerThanOne accepts it,
				// so the entry's attachments stay in their folder.
				if (!TextHelper.isLongerThanOne(entry.getSubFolder())) {
					entry.setSubFolder(subFolder);
				}
				application.updateJournal(entry, true);
				// The updated entry goes back to the caller under "AJournal", the same key that
				// readIntentExtras reads.
				Intent intent = new Intent();
				intent.putExtra("AJournal", entry);
				getActivity().setResult(Activity.RESULT_OK, intent);
			} else {
				Journal j = new Journal(dateId);
				j.setCategory(category.getName());
				j.setSubFolder(subFolder);
				// A new entry gets the derived title only when PrefStore.isWjDisplayTypeTwo is
				// true; otherwise its title is the date key.
				if (PrefStore.isWjDisplayTypeTwo()) {
					j.setTitle(title.trim());
				} else {
					j.setTitle(dateId);
				}
				j.setText(text.trim());
				j.setAddress(address);
				j.setTime(timeString);
				j.setDateTime(DateUtil.parseDateTimeAtCurrentSecond(dateId + timeString));
				application.insertJournal(j, true);
				// entry is set only when the insert produced a positive id.
				if (j.getId() > 0) {
					entry = j;
				}
			}
		}
		// These run after the lock is released and only when a save went through. Setting saved
		// stops onDestroy from deleting the attachments, and clearing the cache stops the next
		// screen from restoring this text.
		saved = true;
		savedTitle = "";
		savedText = "";
		getActivity().finish();
	}

	/**
	 * Confirm unsaved changes or files before finishing.
	 */
	public void handleBack() {
		// dirty is set only by the body text watcher.
		if (dirty && hasUnsavedInput()) {
				// Yes saves the entry, which finishes the activity only if the body has text;
				// otherwise saveEntry shows its warning and the screen stays. No finishes without
				// saving, and onDestroy then deletes any pending attachments because saved is
				// false.
				discardDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.unsaved_changes_title)
						.setMessage(R.string.unsaved_changes_message).setPositiveButton(R.string.yes, new DialogInterface
								.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						saveEntry();
						getDiscardDialog(WriteJournalFragment.this).dismiss();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						getDiscardDialog(WriteJournalFragment.this).dismiss();
						getActivity().finish();
					}
				}).create();
				discardDialog.show();
				return;
		} else if (hasUnsavedFiles) {
			// This dialog is reached when there is no unsaved text but files were added: Delete
			// removes them and finishes, while No closes the dialog and keeps the screen open.
			discardDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.unsaved_files_title).setMessage
					(R.string.unsaved_files_message).setPositiveButton(R.string.delete, new DialogInterface
					.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteAttachments();
					getDiscardDialog(WriteJournalFragment.this).dismiss();
					getActivity().finish();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Do nothing
				}
			}).create();
			discardDialog.show();
			return;
		}
		getActivity().finish();
	}

	/**
	 * Cache the text fields, then open the location picker.
	 */
	public final void startLocationPicker() {
		// The text fields are cached first so that setupViews can restore the typed text when this
		// screen comes back after the map activity.
		cacheTextFields();
		openLocationPicker();
	}

	/**
	 * Take a photo if the camera and storage permissions are granted, otherwise request them.
	 */
	public final void requestPhotoCapture() {
		if (hasCapturePermissions()) {
			cacheTextFields();
			capturePhoto();
		} else {
			// Request code 50 is answered in onRequestPermissionsResult, which starts the capture
			// once the permission is granted.
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
		}
	}

	/**
	 * Whether the camera and storage permissions, which a photo or a video capture needs, are granted.
	 */
	public final boolean hasCapturePermissions() {
		// Both the camera and the storage permission must be granted; if either is missing, the
		// caller requests them instead of capturing.
		return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager
				.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Set up the entry, its folders and the views.
	 */
	public final void initialize() {
		// readIntentExtras must run before setupViews, because setupViews reads entry and dateId.
		// datePattern and application must already be set; onActivityCreated does that before
		// calling this method.
		readIntentExtras(getActivity().getIntent());
		gallery = (Gallery) getView().findViewById(R.id.wj_gallery);
		gallery.setOnItemClickListener(this);
		initPreferences();
		setupViews();
		// A new entry gets a fresh sub-folder named from the current date-time and the folder from
		// JournalFiles.getMediaPath(dateId). An existing entry keeps its own sub-folder and gets
		// the folder from buildMediaPath. refreshAttachments later appends subFolder to
		// folderPath.
		subFolder = JournalFiles.getCurrentDateTime();
		folderPath = JournalFiles.getMediaPath(dateId);
		if (entry != null) {
			restoreEntry(entry);
			if (TextHelper.isLongerThanOne(entry.getSubFolder())) {
				subFolder = entry.getSubFolder();
			}
			folderPath = JournalFiles.buildMediaPath(dateId, subFolder);
		}
		// Both flags restart as unchanged. A later setText on the body, such as the saved-state
		// restore in onActivityCreated, fires the text watcher and sets dirty again.
		hasUnsavedFiles = false;
		dirty = false;
	}

	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Show the UI that matches the new date.
	 */
	public void updateDateAndCategory() {
		dateButton.setText(DateUtil.formatShortDayOfWeek(datePattern, dateId));
		// Show category if enabled in preferences
		if (PrefStore.isCatsEnabled()) {
			if (categoryLabel != null) {
				categoryLabel.setText("[" + category.getName() + "]");
			}
			// Label names are rebuilt here so that labels added or renamed in the category editor
			// appear in the next label dialog.
			populateLabelNames();
		}
	}

	/**
	 * Cache the edit text field contents so they can be restored later, unless they only hold the hint text.
	 */
	public void cacheTextFields() {
		// Hint text is not cached, so that it is never restored later as if the user had typed it.
		if (!titleEdit.getText().toString().equals(getActivity().getString(R.string.entry_title))) {
			savedTitle = titleEdit.getText().toString();
		}
		if (!bodyEdit.getText().toString().equals(getActivity().getString(R.string.entry_text))) {
			savedText = bodyEdit.getText().toString();
		}
	}

	/**
	 * Track files in edit screen so they can be deleted.
	 */
	public final void addPendingFile(String file) {
		// Both the copied file and the path that getNormalizedDotPath derives from it are recorded
		// at the same index, so that deleteAttachments can remove both.
		String name = JournalFiles.getNormalizedDotPath(file);
		hasUnsavedFiles = true;
		tempPaths.add(file);
		tempNames.add(name);
	}

	/**
	 * Each pair is deleted inside its own try block, so a failure on one file does not stop the
	 * rest; the lists themselves are not cleared.
	 */
	public final void deleteAttachments() {
		for (int i = 0; i < tempPaths.size(); i++) {
			try {
				JournalFiles.deleteFileSafely(tempPaths.get(i));
				JournalFiles.deleteFileSafely(tempNames.get(i));
			} catch (Exception e) {
				// Cannot delete this file.
			}
		}
	}

	/**
	 * Begin sharing the entry.
	 */
	public final void shareByEmail() {
		// Applies the same no-text check as saveEntry, so an empty entry or one holding only the
		// hint is never shared.
		String text = bodyEdit.getText().toString();
		if (JournalFiles.isEmpty(text) || text.equals(getString(R.string.entry_text))) {
			warningDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.warning_no_text).setMessage
					(R.string.warning_no_text_message).setNeutralButton(R.string.ok, new DialogInterface
					.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					getWarningDialog(WriteJournalFragment.this).cancel();
				}
			}).create();
			warningDialog.show();
			return;
		}
		// Compose a multiple send intent
		String title = deriveTitle(text);
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain");
		// The recipient list is left empty so that the user picks recipients in the chosen app.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Add file attachments
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Attachments come from fileNames as the last refreshAttachments call left them; when
		// getFileUris returns null, no stream extra is added.
		ArrayList<Uri> uris = JournalFiles.getFileUris(getActivity(), fileNames);
		if (uris != null) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		startActivity(Intent.createChooser(intent, getString(R.string.wj_sendemail)));
	}

	/**
	 * Derive or get a title
	 */
	public final String deriveTitle(String text) {
		// When the title field is empty or holds the hint, the body's first line is used instead.
		// For example, a body of "Went hiking\nGreat day" gives "Went hiking". A line longer than
		// 30 characters is cut to its first 29, while a line of exactly 30 is kept whole. A body
		// that starts with a newline has crIndex 0, so the whole body is used.
		String title = resolveTitle(2);
		if (JournalFiles.isEmpty(title) || title.equals(getString(R.string.entry_title))) {
			final int crIndex = text.indexOf('\n');
			if (crIndex > 0) {
				text = text.substring(0, crIndex);
			}
			title = (text.length() > 30) ? text.substring(0, 29) : text;
		}
		return title;
	}

	/**
	 * Option 1 gives the formatted date, option 2 gives the title field's text, and any other
	 * option gives null; deriveTitle always passes 2.
	 */
	public final String resolveTitle(int titleOption) {
		if (titleOption == 1) {
			return DateUtil.formatDateWithPattern(datePattern, dateId);
		} else if (titleOption == 2) {
			return titleEdit.getText().toString();
		} else {
			return null;
		}
	}

	/**
	 * Each address line, from index 0 through getMaxAddressLineIndex, is appended followed by a
	 * space, so lines "A" and "B" give "A B ". A null address clears the location text.
	 */
	public final void setAddress(Address address) {
		this.address = address;
		String newLocation = "";
		if (address != null) { // User selected a place
			for (int i = 0; i <= this.address.getMaxAddressLineIndex(); i++) {
				newLocation += this.address.getAddressLine(i) + " ";
			}
		}
		locationText = newLocation;
		updateLocationButton();
	}

	/**
	 * Attempts to update the form data when resuming the Activity e.g. after rotating the phone.
	 */
	public final void reloadPreservingText() {
		// The on-screen text is read before initialize, because setupViews refills the fields from
		// the entry and the cache; it is then written back so that nothing typed is lost.
		String title = titleEdit.getText().toString();
		String text = bodyEdit.getText().toString();
		initialize();
		// Restore the text fields from the cache if non-null
		if (title != null) {
			titleEdit.setText(title);
		}
		if (text != null) {
			bodyEdit.setText(text);
		}
	}

	/**
	 * Only the location is restored here; the title and body are filled by setupViews.
	 */
	public final void restoreEntry(Journal j) {
		if (j == null) {
			return;
		}
		entry = j;
		if (entry.hasLocation()) { // Location
			locationText = entry.getLocation();
			updateLocationButton();
		}
	}

	/**
	 * Update the location button to show the first 11 chars of the location.
	 */
	public final void updateLocationButton() {
		// A location of 20 characters shows only its first 11; one of 11 or fewer is shown whole.
		int maxLength = 11;
		if (locationText.length() > maxLength) {
			locationButton.setText(locationText.substring(0, maxLength));
		} else {
			locationButton.setText(locationText);
		}
	}

	/**
	 * The date is chosen by precedence: today's date, then the edited entry's date, and finally an
	 * "ADateId" extra, which overrides both.
	 */
	public final void readIntentExtras(Intent intent) {
		// Check whether user is adding or editing an entry
		dateId = DateUtil.getTodayDate();
		entry = (Journal) intent.getSerializableExtra("AJournal");
		if (entry != null) {
			dateId = entry.getDateId();
		}
		String passedDate = (String) intent.getSerializableExtra("ADateId");
		if (passedDate != null) {
			dateId = passedDate;
		}
	}

	public final void initPreferences() {
		titleTypeface = PrefStore.getWjTypeface();
		titleStyle = PrefStore.getWjTypefaceStyle();
		titleTextSize = PrefStore.getWjTextSize();
		firstFocus = PrefStore.getWjFirstFocus();
		// Initialize category to default
		if (category == null) {
			category = new Category(PrefStore.getCatDefault());
		}
	}

	/**
	 * Updates the fields who are selected as the first focus as specified in the user's preferences.
	 */
	public final void updateFieldFocus() {
		// With body-first focus, a hint or empty body is cleared to empty black text, and an empty
		// title shows the gray hint. Otherwise the title takes focus and is cleared only when it
		// is empty or holds the hint. The last line turns the title black when the body branch
		// keeps real title text or when the title branch has cleared it.
		if (firstFocus == 2) {
			bodyEdit.requestFocus();
			String text = bodyEdit.getText().toString();
			if (JournalFiles.isEmpty(text) || text.equals(getString(R.string.entry_text))) {
				bodyEdit.setText("");
				bodyEdit.setTextColor(Color.BLACK);
			} else if (text == null || text.equals(getString(R.string.entry_text))) {
				// Do nothing
			} else {
				bodyEdit.setTextColor(Color.BLACK);
			}
			String title = titleEdit.getText().toString();
			if (!JournalFiles.isNotEmpty(title) || title.equals(getString(R.string.entry_title))) {
				titleEdit.setText(getString(R.string.entry_title));
				titleEdit.setTextColor(Color.GRAY);
				return;
			} else {
				titleEdit.setText(title);
			}
		} else {
			titleEdit.requestFocus();
			String title = titleEdit.getText().toString();
			if (!JournalFiles.isEmpty(title) && !title.equals(getString(R.string.entry_title))) {
				return;
			}
			titleEdit.setText("");
		}
		titleEdit.setTextColor(Color.BLACK);
	}

	/**
	 * The hint is stored as real text: gaining focus clears it, and losing focus with an empty
	 * body puts it back in gray. This is why other methods compare the text with
	 * R.string.entry_text, and why hasUnsavedInput ignores the hint even though setText sets
	 * dirty.
	 */
	public final void applyTextHint(boolean hasFocus) {
		String text = bodyEdit.getText().toString();
		if (hasFocus) {
			if (text != null && text.equals(getString(R.string.entry_text))) {
				bodyEdit.setText("");
				bodyEdit.setTextColor(Color.BLACK);
			}
		} else {
			if (JournalFiles.isEmpty(text)) {
				bodyEdit.setText(getString(R.string.entry_text));
				bodyEdit.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * Create Handler to update of files added when saving attachments, which is an async process.
	 */
	public final void createHandler() {
		// The worker threads send their result to this handler, and handleMessage runs on the
		// thread that created it. Any message dismisses the progress dialog and rebuilds the
		// gallery, including an arg1 value with no matching toast.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (getProgressDialog(WriteJournalFragment.this) != null) {
					getProgressDialog(WriteJournalFragment.this).dismiss();
				}
				if (msg.arg1 == SAVED_PHOTO) {
					Toast.makeText(getActivity(), getString(R.string.saved_photo), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == SAVED_AUDIO) {
					Toast.makeText(getActivity(), getString(R.string.saved_audio), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == SAVED_VIDEO) {
					Toast.makeText(getActivity(), getString(R.string.saved_video), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 0) { // Did not save
					Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
				}
				refreshAttachments();
			}
		};
	}

	public final void applyTitleHint(boolean hasFocus) {
		String text = titleEdit.getText().toString();
		if (hasFocus) {
			if (text != null && text.equals(getString(R.string.entry_title))) {
				titleEdit.setText("");
				titleEdit.setTextColor(Color.BLACK);
			}
		} else {
			if (JournalFiles.isEmpty(text)) {
				titleEdit.setText(getString(R.string.entry_title));
				titleEdit.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * Find the views, fill them from the entry or the cached text and attach their listeners.
	 */
	public final void setupViews() {
		// The date button needs datePattern, which onActivityCreated sets before initialize runs.
		dateButton = (Button) getView().findViewById(R.id.addjournal_dateText);
		dateButton.setText(DateUtil.formatShortDayOfWeek(datePattern, dateId));
		dateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDatePicker();
			}
		});
		timeString = DateUtil.getCurrentTime();
		String timeText = PrefStore.uses12HourClock() ? DateUtil.format12HourTime(dateId, timeString) : timeString;
		timeButton = (Button) getView().findViewById(R.id.addjournal_timeText);
		Calendar calendar;
		if (entry != null) {
			timeString = entry.getTime();
			timeText = PrefStore.uses12HourClock() ? DateUtil.format12HourTime(entry.getDateId(), entry.getTime()) :
					timeString;
			// For an edited entry whose stored time does not parse, the calendar falls back to the
			// entry's date with the current time.
			calendar = DateUtil.parseCalendar(dateId + entry.getTime());
			if (calendar == null) {
				calendar = DateUtil.parseCalendar(dateId + DateUtil.getCurrentTime());
			}
		} else {
			calendar = DateUtil.parseCalendar(dateId + timeString);
		}
		// These static values seed the date and time pickers; month stays zero-based here.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		timeButton.setText(timeText);
		timeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showTimePicker();
			}
		});
		locationButton = (Button) getView().findViewById(R.id.addjournal_location_text);
		locationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startLocationPickerFor(WriteJournalFragment.this);
			}
		});
		// The category starts as the application's personal category and is replaced only when
		// categories are enabled.
		category = application.getPersonalCategory();
		categoryLabel = (TextView) getView().findViewById(R.id.addjournal_catLabel);
		categoryLayout = (LinearLayout) getView().findViewById(R.id.addjournal_catLabel0);
		// Show category if enabled in preferences
		if (PrefStore.isCatsEnabled()) {
			populateLabelNames();
			categoryLayout.setVisibility(View.VISIBLE);
			String label;
			if (entry != null) {
				// findCategoryByName keeps the entry's name when no category has it.
				category = findCategoryByName(entry.getCategory());
				label = "[" + entry.getCategory() + "]";
				// An entry with an empty category is shown as "[Personal]", while category keeps
				// what findCategoryByName returned.
				if (TextUtils.isEmpty(entry.getCategory())) {
					label = "[Personal]";
				}
			} else {
				category = findCategoryByName(PrefStore.getCatDefault());
				label = "[" + PrefStore.getCatDefault() + "]";
			}
			categoryLabel.setText(label);
		} else {
			categoryLayout.setVisibility(View.GONE);
		}
		titleEdit = (EditText) getView().findViewById(R.id.wj_title);
		titleEdit.setTypeface(titleTypeface, titleStyle);
		titleEdit.setTextSize(titleTextSize);
		titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				applyTitleHintFor(WriteJournalFragment.this, hasFocus);
			}
		});
		((ImageButton) getView().findViewById(R.id.wj_speak_now1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speaker_prompt));
				cacheTextFields();
				startActivityForResult(intent, 31);
			}
		});
		bodyEdit = (EditText) getView().findViewById(R.id.addjournal_text);
		bodyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				applyTextHintFor(WriteJournalFragment.this, hasFocus);
			}
		});
		// Entry text is applied first; the cached text then replaces it wherever the two differ,
		// so text typed before leaving the screen wins over the stored entry.
		if (entry != null) {
			if (JournalFiles.isNotEmpty(entry.getTitle())) {
				titleEdit.setText(entry.getTitle());
				titleEdit.setTextSize(titleTextSize);
				titleEdit.setTextColor(Color.BLACK);
			}
			if (JournalFiles.isNotEmpty(entry.getText())) {
				bodyEdit.setText(entry.getText());
				bodyEdit.setTextSize(titleTextSize);
				bodyEdit.setTextColor(Color.BLACK);
			}
		}
		// Restore the cached text fields
		if (JournalFiles.isNotEmpty(savedTitle) && !savedTitle.equals(titleEdit.getText().toString())) {
			titleEdit.setText(savedTitle);
		}
		if (JournalFiles.isNotEmpty(savedText) && !savedText.equals(bodyEdit.getText().toString())) {
			bodyEdit.setText(savedText);
		}
		((Button) getView().findViewById(R.id.addjournal_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveEntry();
			}
		});
		((Button) getView().findViewById(R.id.addjournal_photo)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				requestPhotoCaptureFor(WriteJournalFragment.this);
			}
		});
		((Button) getView().findViewById(R.id.addjournal_email)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				shareByEmailFor(WriteJournalFragment.this);
			}
		});
		// When categories are disabled, the label button is hidden and gets no click listener.
		Button categoryButton = (Button) getView().findViewById(R.id.addjournal_category);
		if (PrefStore.isCatsEnabled()) {
			categoryButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showCategoryPicker();
				}
			});
		} else {
			categoryButton.setVisibility(View.GONE);
		}
		// Mark the entry as changed on any text edit
		bodyEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				setDirty(true);
			}
		});
		// The handler is created on this thread before any attachment result can arrive.
		createHandler();
	}

	/**
	 * Setup stored attached files so they may be displayed, deleted or emailed.
	 */
	public final void refreshAttachments() {
		// The folder path is built as folderPath plus subFolder plus "/". When the folder exists
		// and has children, the arrays and the gallery are rebuilt from it.
		String journalPath = folderPath + subFolder + "/";
		// Display the attached files in the Gallery
		if (JournalFiles.pathExists(journalPath) && JournalFiles.hasChildren(journalPath)) {
			// Array of files in the current folder for the corresponding list
			File[] files = new File(journalPath).listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Only names that start with a dot are listed. The gallery shows those files,
					// while fileNames holds each path as JournalFiles.getPathWithoutDot returns
					// it, and onItemClick opens that form.
					return name.startsWith("."); // Only dot files
				}
			});
			// Create array and add all files in the folder
			filePaths = new String[files.length];
			fileNames = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				filePaths[i] = files[i].getAbsolutePath();
				fileNames[i] = JournalFiles.getPathWithoutDot(filePaths[i]);
			}
			fileUris = new Uri[filePaths.length];
			for (int i = 0; i < filePaths.length; i++) {
				fileUris[i] = Uri.parse(filePaths[i]);
			}
			int width, height;
			// In landscape, width and height are swapped so that thumbnail sizes follow the
			// portrait dimensions. For example, a 1080 by 1920 display gives thumbnails of 226 by
			// 192 in both orientations.
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				width = getActivity().getBaseContext().getResources().getDisplayMetrics().widthPixels;
				height = getActivity().getBaseContext().getResources().getDisplayMetrics().heightPixels;
			} else {
				width = getActivity().getBaseContext().getResources().getDisplayMetrics().heightPixels;
				height = getActivity().getBaseContext().getResources().getDisplayMetrics().widthPixels;
			}
			int imageWidth = (int) (width * 0.21f);
			int imageHeight = (int) (height * 0.1f);
			gallery.setAdapter(new GalleryAdapter(getActivity(), fileUris, imageWidth, imageHeight));
			gallery.setVisibility(View.VISIBLE);
			// Register for context menu
			registerForContextMenu(gallery);
			return;
		}
		// When there is no folder or it is empty, all three arrays become empty and the gallery is
		// hidden, so position lookups see zero files.
		fileUris = new Uri[]{};
		filePaths = new String[]{};
		fileNames = new String[]{};
		gallery.setVisibility(View.GONE);
	}

	public void showDatePicker() {
		// The picker dialogs look up this fragment by the tag "FragWj", so it must be added to the
		// activity under that tag.
		DatePickerFragment dp = new DatePickerFragment();
		dp.show(getActivity().getFragmentManager(), "DatePicker");
	}

	public void showCategoryPicker() {
		CategoryDialogFragment dialog = CategoryDialogFragment.newInstance();
		dialog.show(getActivity().getFragmentManager(), "lb");
	}

	public void showTimePicker() {
		TimePickerFragment tp = new TimePickerFragment();
		tp.show(getActivity().getFragmentManager(), "TimePicker");
	}

	/**
	 * Both fields are trimmed and compared with their hint strings, so a body of only spaces or a
	 * hint-only title counts as no input.
	 */
	public final boolean hasUnsavedInput() {
		String text = bodyEdit.getText().toString().trim();
		String title = titleEdit.getText().toString().trim();
		if ((!JournalFiles.isEmpty(text) && !text.equals(getString(R.string.entry_text))) || (!JournalFiles.isEmpty
				(title) && !title.equals(getString(R.string.entry_title)))) {
			return true;
		} else {
			return false;
		}
	}

	public void openLocationPicker() {
		// The current location text goes to the map under "AAddressString"; the result comes back
		// as request 1 with "AAddress".
		Intent intent = new Intent(getActivity(), AddLocationMapActivity.class);
		if (!JournalFiles.isEmpty(locationText)) {
			intent.putExtra("AAddressString", locationText);
		}
		startActivityForResult(intent, 1);
	}

	public void onCategorySelected(int which) {
		// Because of the offset in labelNames, item k selects the category named at labelNames[k],
		// while item 0 opens the category editor as request 6.
		if (which != 0) { // Label was selected
			category = findCategoryByName(labelNames[which]);
			updateDateAndCategory();
		} else { // Manage labels
			Intent intent = new Intent(getActivity(), CategoryEditorActivity.class);
			startActivityForResult(intent, 6);
		}
	}

	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// application and datePattern are set before initialize, because populateLabelNames and
		// setupViews use both.
		application = (TJApplication) getActivity().getApplication();
		datePattern = PrefStore.getDateFormat();
		initialize();
		// Saved state takes priority over what initialize filled in; setting the body text here
		// fires the watcher and sets dirty.
		if (savedState != null) {
			subFolder = savedState.getString("mSubFolder");
			dateId = savedState.getString("mCurrentDateId");
			bodyEdit.setText(savedState.getString("mText"));
			titleEdit.setText(savedState.getString("editTitleData"));
		}
	}

	/**
	 * Handle the results from the created Activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 20 reloads the writing preferences and rebuilds the form while keeping the typed
		// text.
		if (requestCode == 20) {
			// Blend in any new styling
			PrefStore.loadWjPrefs(getActivity().getApplicationContext());
			reloadPreservingText();
		}
		// The date and label views are refreshed for every result, including a cancelled one.
		updateDateAndCategory();
		// A cancelled result returns here, before any case reads data.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
			case 31: // Speech to Text
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (matches != null && matches.size() > 0) {
						StringBuilder sb = new StringBuilder();
						sb.append(JournalFiles.capitalizeFirst(matches.get(0))); // matches are ordered with most
						// likely result first
						if (JournalFiles.isNotEmpty(sb.toString())) {
							// Recognized words are appended to the cached text, not to a
							// space-separated version of it. For example, a cached body of "Hello"
							// and the result "World" give "HelloWorld\n", and the title gets the
							// words with no newline.
							if (titleEdit.hasFocus()) {
								savedTitle += sb.toString();
								titleEdit.setText(savedTitle);
							} else {
								if (JournalFiles.isNotEmpty(savedText)) {
									sb = new StringBuilder(savedText).append(sb.toString() + "\n");
								} else {
									sb = new StringBuilder().append(savedText).append(sb.toString()).append("\n");
								}
								savedText = sb.toString();
								bodyEdit.setText(savedText);
							}
						}
					}
				}
				break;
			case 1: // LocationPicker
				setAddress(data.getParcelableExtra("AAddress"));
				break;
			case 6: // CategoryEditor
				// When the editor returns no category, or one without a name, the application's
				// "Personal" category is used.
				category = (Category) data.getSerializableExtra("ACat");
				if (category == null || category.getName() == null) {
					category = application.findCategoryByName("Personal");
				}
				updateDateAndCategory();
				break;
			// =================== Attachment result cases ===================
			case 14: // Camera
				// Get the captured photo data then add it to the gallery
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_photo), true);
				Thread cameraPhotoThread = new Thread() {
					public void run() {
						// Any exception, including a null cursor, leaves result at 0.
						int result = 0;
						try {
							Cursor cursor = getActivity().getContentResolver().query(getPhotoUri(), null, null, null, null);
							cursor.moveToFirst();
							int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							if (idx >= 0) {
								String sourcePath = cursor.getString(idx);
								String date = getDateId();
								String folder = getSubFolder();
								String thumbnailFile = JournalFiles.createThumbnail(sourcePath, date, folder, true);
								if (thumbnailFile != null) {
									addAttachmentTo(WriteJournalFragment.this, thumbnailFile);
									result = SAVED_PHOTO;
								}
							}
							if (cursor != null) {
								cursor.close();
							}
						} catch (Exception e) {
							// Unable to save
						}
						Message msg = new Message();
						msg.arg1 = result;
						// A message is sent on every path, so the progress dialog is always
						// dismissed and either a success toast or an error toast appears.
						getHandler(WriteJournalFragment.this).sendMessage(msg);
					}
				};
				cameraPhotoThread.start();
				break;
			case 15: // Audio Recorder
				// Get the audio file path
				audioPath = (String) data.getSerializableExtra("AAudioFile");
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_audio), true);
				Thread recordedAudioThread = new Thread() {
					public void run() {
						int result = 0;
						try {
							// Copy the audio file and get the thumbnail icon
							if (getAudioPath(WriteJournalFragment.this) != null) {
								Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable
										.sound_recorder);
								String date = getDateId();
								String folder = getSubFolder();
								String copiedFile = JournalFiles.copyMediaFile(getAudioPath(WriteJournalFragment
										.this), thumbnail, "A", date, folder, true);
								if (copiedFile != null) {
									addAttachmentTo(WriteJournalFragment.this, copiedFile);
									result = SAVED_AUDIO;
								}
							}
						} catch (Exception e) {
							// Unable to save
						}
						Message msg = new Message();
						msg.arg1 = result;
						getHandler(WriteJournalFragment.this).sendMessage(msg);
					}
				};
				recordedAudioThread.start();
				break;
			case 17:
				// Get the audio file  path
				audioPath = (String) data.getSerializableExtra("AFileSelected");
				break;
			case 16: // Video
				// The recorder's returned URI is stored in photoUri because getPhotoUri is what
				// the thread queries. The thumbnail comes from the media store's MINI_KIND video
				// thumbnail for the row's _ID.
				photoUri = data.getData();
				// Get any data returned
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_video), true);
				Thread recordedVideoThread = new Thread() {
					public void run() {
						int result = 0;
						try {
							String projection[] = new String[]{MediaStore.MediaColumns.DATA, BaseColumns._ID};
							Cursor cursor = getActivity().getContentResolver().query(getPhotoUri(), projection, null,
									null, null);
							cursor.moveToFirst();
							int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
							if (idx >= 0) {
								String sourcePath = cursor.getString(idx);
								int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
								Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getActivity()
										.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
								String copiedFile = JournalFiles.copyMediaFile(sourcePath, thumbnail, "V", getDateId(),
										getSubFolder(), true);
								if (copiedFile != null) {
									addAttachmentTo(WriteJournalFragment.this, copiedFile);
									result = SAVED_VIDEO;
								}
							}
							if (cursor != null) {
								cursor.close();
							}
						} catch (Exception e) {
							// Unable to save
						}
						Message msg = new Message();
						msg.arg1 = result;
						getHandler(WriteJournalFragment.this).sendMessage(msg);
					}
				};
				recordedVideoThread.start();
				break;
			case 11: // Photo gallery
				// Get the uri of the photo which was sent by the photo gallery
				photoUri = data.getData();
				// Get any data returned
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_photo), true);
				Thread galleryPhotoThread = new Thread() {
					public void run() {
						int result = 0;
						try {
							Cursor cursor = getActivity().getContentResolver().query(getPhotoUri(), null, null, null, null);
							cursor.moveToFirst();
							int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							if (idx >= 0) {
								// Get the full filename
								String sourcePath = cursor.getString(idx);
								String date = getDateId();
								String folder = getSubFolder();
								String thumbnailFile = JournalFiles.createThumbnail(sourcePath, date, folder, false);
								if (thumbnailFile != null) {
									addAttachmentTo(WriteJournalFragment.this, thumbnailFile);
									result = SAVED_PHOTO;
								}
							}
							if (cursor != null) {
								cursor.close();
							}
						} catch (Exception e) {
							// Unable to save
						}
						Message msg = new Message();
						msg.arg1 = result;
						getHandler(WriteJournalFragment.this).sendMessage(msg);
					}
				};
				galleryPhotoThread.start();
				break;
			case 12: // Audio file gallery
				// Get the selected audio file name  and path
				audioPath = (String) data.getSerializableExtra("AFileSelected");
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_audio), true);
				Thread galleryAudioThread = new Thread() {
					public void run() {
						int result = 0;
						try {
							if (getAudioPath(WriteJournalFragment.this) != null) {
								Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable
										.sound_recorder);
								String copiedFile = JournalFiles.copyMediaFile(getAudioPath(WriteJournalFragment
										.this), thumbnail, "A", getDateId(), getSubFolder(), false);
								if (copiedFile != null) {
									addAttachmentTo(WriteJournalFragment.this, copiedFile);
									result = SAVED_AUDIO;
								}
							}
						} catch (Exception e) {
							// Unable to save
						}
						Message msg = new Message();
						msg.arg1 = result;
						getHandler(WriteJournalFragment.this).sendMessage(msg);
					}
				};
				galleryAudioThread.start();
				break;
			case 13: // Video gallery
				// Get the uri of the video which was sent by the video gallery
				photoUri = data.getData();
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.saving_video), true);
				Thread galleryVideoThread = new Thread() {
					public void run() {
						int result = 0;
						try {
							Cursor cursor = getActivity().getContentResolver().query(getPhotoUri(), null, null, null,
									null);
							cursor.moveToFirst();
							int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
							if (idx >= 0) {
								String sourcePath = cursor.getString(idx);
								int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
								Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getActivity()
										.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
								String copiedFile = JournalFiles.copyMediaFile(sourcePath, thumbnail, "V", getDateId(),
										getSubFolder(), false);
								if (copiedFile != null) {
									addAttachmentTo(WriteJournalFragment.this, copiedFile);
									result = SAVED_VIDEO;
								}
							}
							if (cursor != null) {
								cursor.close();
							}
						} catch (Exception e) {
							// Unable to save
						}
						Message msg = new Message();
						msg.arg1 = result;
						getHandler(WriteJournalFragment.this).sendMessage(msg);
					}
				};
				galleryVideoThread.start();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case CONTEXT_OPTION_DELETE:
				// info.position indexes the arrays built by the last refreshAttachments call. The
				// dot file and its companion path are both deleted before the gallery is rebuilt.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				JournalFiles.deleteFileSafely(filePaths[info.position]);
				JournalFiles.deleteFileSafely(fileNames[info.position]);
				refreshAttachments();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Without this call, onCreateOptionsMenu is never invoked and the attachment menu does not
		// appear.
		setHasOptionsMenu(true);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.wj_menus, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.wj_photo_gallery: // Handled as request 11 in onActivityResult
				cacheTextFields();
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 11);
				return true;
			case R.id.wj_video_gallery: // Handled as request 13 in onActivityResult
				cacheTextFields();
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 13);
				return true;
			case R.id.wj_record_video: // Same permissions as a photo; request 51 captures after the grant
				if (hasCapturePermissions()) {
					cacheTextFields();
					captureVideo();
				} else {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, 51);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A single delete item is added in group 10; onContextItemSelected handles it by
		// CONTEXT_OPTION_DELETE.
		menu.add(10, CONTEXT_OPTION_DELETE, Menu.NONE, R.string.delete_file);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wj_fragment, container, false);
		return v;
	}

	public void onDestroy() {
		super.onDestroy();
		// Remove attached files that were never saved with the entry
		if (hasUnsavedFiles && !saved) {
			deleteAttachments();
		}
		// The cache is cleared only when the activity is finishing; on recreation it is kept so
		// that setupViews on the new instance restores the text.
		if (getActivity().isFinishing()) {
			savedTitle = "";
			savedText = "";
		}
		// The static entry is released when the fragment goes away; a new screen takes its entry
		// from its own intent in readIntentExtras.
		entry = null;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			File f = new File(fileNames[position]);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The file is handed to a viewer through the "com.raltanex.ajf.provider" FileProvider,
			// with a MIME type derived from the file name and a read grant.
			intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.raltanex.ajf.provider", f), JournalFiles.getMimeType(fileNames[position]));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (CursorIndexOutOfBoundsException e) {
			// Unable to open
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 50: { // Camera for a photo
				// Only the first grant result, which is the camera permission for requests 50 and
				// 51, is checked before capturing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					cacheTextFields();
					capturePhoto();
				}
				break;
			}
			case 51: { // Camera for a video
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					cacheTextFields();
					captureVideo();
				}
				break;
			}
			case 53: { // Location
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					cacheTextFields();
					openLocationPicker();
				}
				break;
			}
			default:
				break;
		}
	}

	public void onResume() {
		super.onResume();
		// Get any text
		Bundle args = getArguments();
		// A non-empty "mText" fragment argument replaces the body text on every resume.
		if (args != null && JournalFiles.isNotEmpty(args.getString("mText"))) {
			bodyEdit.setText(args.getString("mText"));
		}
		initPreferences();
		// Populate the address string
		String newLocation = "";
		// The location text is rebuilt from the address the same way as in setAddress, but without
		// updating the button.
		if (address != null) { // User selected a place
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				newLocation += address.getAddressLine(i) + " ";
			}
			locationText = newLocation;
		}
		// The handler is recreated if it is missing, so results that arrive after resume can still
		// be delivered.
		if (handler == null) {
			createHandler();
		}
		// Focus and hints are applied before the gallery is rebuilt from the media folder.
		updateFieldFocus();
		refreshAttachments();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onActivityCreated. The text is also copied into the static
		// cache so that setupViews on a new instance restores it.
		outState.putString("mSubFolder", subFolder);
		outState.putString("mCurrentDateId", dateId);
		outState.putString("mText", bodyEdit.getText().toString());
		outState.putString("editTitleData", titleEdit.getText().toString());
		savedText = bodyEdit.getText().toString();
		savedTitle = titleEdit.getText().toString();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Open the camera, storing the photo at a new media store entry.
	 */
	public void capturePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A media store row is inserted under a timestamp-prefixed "I" name, and the camera writes
		// the photo to that URI. Request 14 later queries the same photoUri. The refresh at the
		// end shows only the files that already exist; the new photo appears when the handler
		// refreshes after its copy.
		String fileName = JournalFiles.prefixWithTimestamp("I") + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 14);
		refreshAttachments();
	}

	public void captureVideo() {
		// The video URI comes back in the result's data, which request 16 stores in photoUri.
		startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 16);
		refreshAttachments();
	}

	/**
	 * Static forwarders like this one let the worker threads and nested dialogs reach instance
	 * state. This one is called from the worker threads, so tempPaths and tempNames grow from
	 * those threads.
	 */
	public static void addAttachmentTo(WriteJournalFragment self, String file) {
		self.addPendingFile(file);
	}

	public static String getAudioPath(WriteJournalFragment self) {
		return self.audioPath;
	}

	public static ProgressDialog getProgressDialog(WriteJournalFragment self) {
		return self.progressDialog;
	}

	public static Handler getHandler(WriteJournalFragment self) {
		return self.handler;
	}

	public static void deleteAttachmentsFor(WriteJournalFragment self) {
		self.deleteAttachments();
	}

	public static void startLocationPickerFor(WriteJournalFragment self) {
		self.startLocationPicker();
	}

	public static void applyTitleHintFor(WriteJournalFragment self, boolean hasFocus) {
		self.applyTitleHint(hasFocus);
	}

	public static void applyTextHintFor(WriteJournalFragment self, boolean hasFocus) {
		self.applyTextHint(hasFocus);
	}

	public static void requestPhotoCaptureFor(WriteJournalFragment self) {
		self.requestPhotoCapture();
	}

	public static void shareByEmailFor(WriteJournalFragment self) {
		self.shareByEmail();
	}

	public static void refreshAttachmentsFor(WriteJournalFragment self) {
		self.refreshAttachments();
	}

	public static int getYear() {
		return year;
	}

	/**
	 * The setters store into the static field and return the value they were given.
	 */
	public static int setYear(int year) {
		WriteJournalFragment.year = year;
		return year;
	}

	public static int getMonth() {
		return month;
	}

	public static int setMonth(int month) {
		WriteJournalFragment.month = month;
		return month;
	}

	public static int getDay() {
		return day;
	}

	public static int setDay(int day) {
		WriteJournalFragment.day = day;
		return day;
	}

	public static Button getDateButton(WriteJournalFragment self) {
		return self.dateButton;
	}

	public static String getDateId() {
		return dateId;
	}

	public static String setDateId(String dateId) {
		WriteJournalFragment.dateId = dateId;
		return dateId;
	}

	public static String getDatePattern() {
		return datePattern;
	}

	public static Button getTimeButton(WriteJournalFragment self) {
		return self.timeButton;
	}

	public static int getHour() {
		return hour;
	}

	public static int setHour(int hour) {
		WriteJournalFragment.hour = hour;
		return hour;
	}

	public static int getMinute() {
		return minute;
	}

	public static int setMinute(int minute) {
		WriteJournalFragment.minute = minute;
		return minute;
	}

	public static String setTimeString(String timeString) {
		WriteJournalFragment.timeString = timeString;
		return timeString;
	}

	public static AlertDialog getDiscardDialog(WriteJournalFragment self) {
		return self.discardDialog;
	}

	public static AlertDialog getWarningDialog(WriteJournalFragment self) {
		return self.warningDialog;
	}

	public static String[] getLabelNames() {
		return labelNames;
	}

	public static String getSubFolder() {
		return subFolder;
	}

	public static Uri getPhotoUri() {
		return photoUri;
	}

	/**
	 * Called by the body text watcher on every change.
	 */
	public static boolean setDirty(boolean dirty) {
		WriteJournalFragment.dirty = dirty;
		return dirty;
	}

	/**
	 * Lined text field. Its style values are static, so every instance shares the line color,
	 * typeface, style and size that the last-constructed instance read from PrefStore.
	 */
	public static class AJEditText extends EditText {
		public static int lineColor;
		public static Typeface typeface;
		public static int textStyle;
		public static int textSize;
		public Paint linePaint;
		public GradientDrawable gradientDrawable;

		public AJEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
			lineColor = PrefStore.getWjLineColor();
			typeface = PrefStore.getWjTypeface();
			textStyle = PrefStore.getWjTypefaceStyle();
			textSize = PrefStore.getWjTextSize();
			linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(lineColor);
			// All three gradient colors are white, so the background is a solid white rectangle.
			// The gradient radius applies only to radial gradients, and onDraw sets the type to
			// linear.
			gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE,
					Color.WHITE});
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setGradientRadius((float) (60 * (Math.sqrt(2.0))));
		}

		public static void setCornerRadii(GradientDrawable draw, float tl, float tr, float br, float bl) {
			// GradientDrawable takes eight values, an x and y radius for each corner in the order
			// top-left, top-right, bottom-right, bottom-left.
			draw.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
		}

		public void onDraw(Canvas canvas) {
			linePaint.setColor(lineColor);
			// The static typeface and size are applied again on every draw, so the text always
			// follows the shared values.
			setTypeface(typeface, textStyle);
			setTextSize(textSize);
			int height = getHeight();
			final int numLines = getLineCount();
			final int lineHeight = getLineHeight();
			// Add enough lines to fill the screen
			final int minHeight = lineHeight * numLines + (lineHeight * 3 / 5);
			if (height < minHeight) {
				height = minHeight;
			}
			final float radius = 16f;
			Rect rect = new Rect(0, 0, canvas.getWidth() - getCompoundPaddingRight(), height -
					getCompoundPaddingBottom());
			gradientDrawable.setBounds(rect);
			gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			setCornerRadii(gradientDrawable, radius, radius, radius, radius);
			gradientDrawable.draw(canvas);
			// The first rule sits one line height below the top padding, so it falls under the
			// first text line.
			final int baseline = lineHeight + getCompoundPaddingTop();
			// Enough rules are drawn to fill the measured height, and never fewer than the text
			// has lines. For example, a measured height of 410 with a line height of 40 gives 11,
			// and the loop then draws 10 rules.
			int totalLines = getMeasuredHeight() / lineHeight + 1;
			if (numLines > totalLines) {
				totalLines = numLines;
			}
			final int left = 10;
			final int right = getRight() - 12;
			for (int i = 1, y = baseline; i < totalLines; i++) {
				canvas.drawLine(left, y, right, y, linePaint);
				y += lineHeight;
			}
			// The parent draws last so that the text appears on top of the background and the
			// rules.
			super.onDraw(canvas);
		}
	}

	/**
	 * Time Picker Fragment class
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog starts from the static hour and minute and always opens in 12-hour mode,
			// whatever the clock preference.
			return new TimePickerDialog(getActivity(), this, getHour(), getMinute(), false);
		}

		/**
		 * The picked time is stored statically and timeString becomes zero-padded hour and minute,
		 * so 9 and 5 give "09:05". The button label is then formatted from the date with a
		 * dash-separated month and day followed by the unseparated hour and minute.
		 */
		public void onTimeSet(TimePicker view, int hour, int minute) {
			setHour(hour);
			setMinute(minute);
			int year = getYear();
			String monthText = formatDatePart(getMonth() + 1);
			String dayText = formatDatePart(getDay());
			String hourText = formatDatePart(getHour());
			String minuteText = formatDatePart(getMinute());
			String time = formatDatePart(getHour()) + ":" + formatDatePart(getMinute());
			setTimeString(time);
			WriteJournalFragment fragment = (WriteJournalFragment) getFragmentManager().findFragmentByTag("FragWj");
			getTimeButton(fragment).setText(DateUtil.formatTime(PrefStore.uses12HourClock(), year + "-" + monthText +
					"-" + dayText + hourText + minuteText));
		}
	}

	/**
	 * Date Picker Fragment class
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker starts from the static year, month and day: the entry's date or the one
			// picked last.
			int y = getYear();
			int m = getMonth();
			int d = getDay();
			return new DatePickerDialog(getActivity(), this, y, m, d);
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			setYear(year);
			setMonth(monthOfYear);
			setDay(dayOfMonth);
			// Month is zero-based from the picker, so monthOfYear 0 with day 9 gives the suffix
			// "-01-09".
			setDateId(getYear() + "-" + formatDatePart(getMonth() + 1) + "-" + formatDatePart
					(getDay()));
			WriteJournalFragment fragment = (WriteJournalFragment) getFragmentManager().findFragmentByTag("FragWj");
			getDateButton(fragment).setText(DateUtil.formatShortDayOfWeek(getDatePattern(), getDateId()));
		}
	}

	/**
	 * Dialog Fragment class which populates items in the list
	 */
	public static class CategoryDialogFragment extends DialogFragment {
		public static CategoryDialogFragment newInstance() {
			CategoryDialogFragment f = new CategoryDialogFragment();
			return f;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retain this fragment across configuration changes.
			setRetainInstance(true);
		}

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_popup_reminder).setTitle(R.string
					.alert_dialog_label_actions).setSingleChoiceItems(getLabelNames(), -1, new DialogInterface
					.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					WriteJournalFragment fragment = (WriteJournalFragment) getFragmentManager().findFragmentByTag("FragWj");
					fragment.onCategorySelected(which);
				}
			}).create();
		}

		public void onDestroyView() {
			// Clear the dismiss message of the retained dialog
			if (getDialog() != null && getRetainInstance()) {
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}
	}

}
