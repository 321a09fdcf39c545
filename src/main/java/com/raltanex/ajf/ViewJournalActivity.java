/*
 * Shows one journal entry received as the "AJournal" extra: date heading, category label, time,
 * title, location and body text styled from PrefStore, plus a grid of attached files from the
 * entry's media folder. onCreate stores the entry, then loadSettings fills the static style fields
 * and the thumbnail sizes before setupViews reads them, so that order must hold. The edit button
 * starts WriteJournalActivity with request 10, and onActivityResult then either passes a deletion
 * back to the caller or redraws the text and grid. Deleting removes the media folder and the
 * stored record, then returns "AJournalDeleted" to the caller.
 */
package com.raltanex.ajf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gallery.ActivityBase;
import app.model.Category;
import app.model.Journal;
import app.image.loader.SdkVersion;
import app.image.loader.ThumbnailLoader;
import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.calendar.TextHelper;

import com.raltanex.ajf.activities.WriteJournalActivity;
import com.raltanex.ajf.bitmap.ui.ImageDetailActivity;
import com.raltanex.ajf.bitmap.ui.RecyclingImageView;
import com.raltanex.ajf.widget.ExpandableHeightGridView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ViewJournalActivity extends ActivityBase implements AdapterView.OnItemClickListener {

	/**
	 * Static style values shared by every instance; loadSettings overwrites them on each onCreate
	 * and onResume, but they reach the views only when setupViews runs.
	 */
	public static int titleBackground;
	public static int bodyBackground;
	public static int titleColor;
	public static Typeface titleTypeface;
	public static int titleTypefaceStyle;
	public static int titleTextSize;
	public static Typeface bodyTypeface;
	public static int bodyTypefaceStyle;
	public static int bodyTextSize;
	public static int bodyTextColor;

	private Journal journal = null;
	private String dateId;

	private int thumbnailSize;
	private int thumbnailSpacing;
	private ThumbnailLoader thumbnailLoader;
	private TextView timeView;
	private TextView titleView;
	private TextView locationView;
	private TextView bodyView;
	private TextView categoryView;
	private ExpandableHeightGridView imageGridView;
	/**
	 * Attachment paths with the leading dot removed, in the same order as the grid's items, so a
	 * grid position also indexes this array.
	 */
	private String[] imagePaths;
	private AlertDialog deleteDialog;


	public void showDeleteConfirm(){
		// The dialog is kept in a field so the negative button's listener can cancel the same
		// instance.
		deleteDialog = new AlertDialog.Builder(ViewJournalActivity.this)
		.setTitle(R.string.delete_journal_confirm_title )
		.setIcon(R.drawable.alert_dialog_icon)
		.setMessage(R.string.delete_this_journal_confirm_message)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteJournal();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteDialog.cancel();
			}
		})
		.create();
		deleteDialog.show();
	}

	private void deleteJournal(){
		// The media folder is removed from disk only when isLongerThanOne accepts the folder name;
		// the directory path is the base from buildMediaPath followed by the folder name and a
		// slash, the same path refreshImages lists.
		if (TextHelper.isLongerThanOne(journal.getMediaFolder())){
			String dirPath = JournalFiles.buildMediaPath(journal.getDateId(), journal.getMediaFolder()) 
					+ journal.getMediaFolder() + "/";
			File dir = new File(dirPath);
			JournalFiles.deleteRecursively(dir);
		}
		// The record is deleted after its files, and the result extra tells the calling screen
		// that the entry it opened no longer exists.
		getApp().deleteJournal(journal.getId());
		Intent data = new Intent();
		data.putExtra("AJournalDeleted", true);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void refreshImages(){

		String imagePath = JournalFiles.buildMediaPath(journal.getDateId(), journal.getMediaFolder());

		// The grid is shown only when the entry names a media folder that exists on disk; in every
		// other case it is hidden.
		if (TextHelper.isLongerThanOne(journal.getMediaFolder())){
			String imageDir = imagePath + journal.getMediaFolder() + "/";

			if (imageDir != null && JournalFiles.pathExists(imageDir)) {
				imageGridView.setVisibility(View.VISIBLE);
				// Only names starting with a dot are listed, so other files in the folder never
				// reach the grid.
				File[] files = new File(imageDir).listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith(".");
					}
				});

				// sources keeps the dotted absolute paths that the adapter displays, while
				// imagePaths keeps the dot-stripped paths used for sharing and deleting, index for
				// index.
				String[] sources = new String[files.length];
				imagePaths = new String[files.length];
				for (int i = 0; i < sources.length; i++) {
					sources[i] = files[i].getAbsolutePath();
					imagePaths[i] = JournalFiles.getPathWithoutDot(sources[i]);
				}
				Uri[] uris = new Uri[sources.length];
				for (int i = 0; i < uris.length; i++) {
					// Uri.parse of a bare absolute path gives a URI with no scheme, whose toString
					// returns the same path that onItemClick reads back.
					uris[i] = Uri.parse(sources[i]);
				}
				UriImageAdapter adapter = new UriImageAdapter(this, uris);
				imageGridView.setAdapter(adapter);
				imageGridView.setOnItemClickListener(this);
				// Long-pressing a cell opens the menu built in onCreateContextMenu.
				registerForContextMenu(imageGridView);

				// Fit as many thumbnail columns as the screen width allows and make each item
				// as high as its column is wide.
				if (adapter.getHeaderCount() == 0) {
					// mHeaderCount is never changed from 0, so this branch always runs; with a
					// 1080-pixel screen, a 200-pixel thumbnail and 10-pixel spacing it gives 1080
					// / 210 = 5 columns, each 1080 / 5 - 10 = 206 pixels square.
					final int numColumns =
							getResources().getDisplayMetrics().widthPixels / (thumbnailSize + thumbnailSpacing);
					// A thumbnail plus spacing wider than the screen gives 0 columns, which would
					// divide by zero on the next line, so the grid keeps its layout defaults then.
					if (numColumns > 0) {
						final int columnWidth =
								(getResources().getDisplayMetrics().widthPixels / numColumns) - thumbnailSpacing;
						adapter.setImageHeight(columnWidth);
						imageGridView.setNumColumns(numColumns);
					}
				}
			} else {
				imageGridView.setVisibility(View.GONE);
			}
		} else{
			imageGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shares the title and text of this journal together with its attached files.
	 */
	private void shareJournal() {
		// The body is sent as plain text with the title as subject; the attached files go in
		// EXTRA_STREAM only when getFileUris returns a list.
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { });
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, journal.getTitle());
		shareIntent.putExtra(Intent.EXTRA_TEXT, journal.getText());
		// Lets the receiving app read any content URIs placed in EXTRA_STREAM.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ArrayList<Uri> uris = JournalFiles.getFileUris(this, imagePaths);
		if (uris != null) shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.wj_sendemail)));
	}

	private void loadBackground() {
		ImageView imgBg = (ImageView) findViewById(R.id.v1j_bg_image);
		// Any exception while building the bitmap is ignored, leaving the image view as the layout
		// set it.
		try{ 
			imgBg.setImageBitmap(JournalFiles.createRoundedBitmap(PrefStore.getCoverBg())); 
		} catch (Exception e) {} 

	}

	private void loadSettings(){

		titleColor = PrefStore.getVjHeadingTfColor();
		titleBackground = PrefStore.getVjHeadingBgColor();
		bodyBackground = PrefStore.getVjBodyBgColor();

		titleTypeface = PrefStore.getVjHeadingTypeface();
		titleTypefaceStyle = PrefStore.getVjHeadingTypefaceStyle();
		titleTextSize = PrefStore.getVjHeadingTextSize();

		bodyTypeface = PrefStore.getVjBodyTypeface();
		bodyTypefaceStyle = PrefStore.getVjBodyTypefaceStyle();
		bodyTextSize = PrefStore.getVjBodyTextSize();
		bodyTextColor = PrefStore.getVjBodyTfColor();

		// Sizes are read in pixels; thumbnailSize sets both the loader's size and the column count
		// in refreshImages.
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		// A new loader is made on each call, and the adapter's setImageHeight resizes whichever
		// loader this field holds at that moment.
		thumbnailLoader = new ThumbnailLoader(ViewJournalActivity.this, thumbnailSize);
		thumbnailLoader.setLoadingImage(R.drawable.empty_photo);

	}

	private void setupViews(){

		loadBackground();
		
		TextView heading = (TextView) findViewById(R.id.v1j_heading);
		heading.setText(DateUtil.formatLongDate(dateId));
		categoryView = (TextView) findViewById(R.id.v1j_catLabel);
		updateCategory();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.v1j_header);
		// The header strip always gets this fixed pale color, regardless of the chosen style
		// settings.
		rl.setBackgroundColor(Color.rgb(255, 255, 235));
		timeView = (TextView)findViewById(R.id.v1j_time);
		titleView = (TextView)findViewById(R.id.v1j_title);
		titleView.setTextColor(titleColor);
		titleView.setTypeface(titleTypeface, titleTypefaceStyle);
		titleView.setTextSize(titleTextSize);
		titleView.setBackgroundColor(titleBackground);
		// Replaces titleColor with white whenever JournalFiles.isDarkColor accepts the title
		// background.
		if (JournalFiles.isDarkColor(titleBackground)) titleView.setTextColor(Color.WHITE);
		
		locationView = (TextView)findViewById(R.id.v1j_location);
		bodyView = (TextView)findViewById(R.id.v1j_text);
		bodyView.setTypeface(bodyTypeface, bodyTypefaceStyle);
		bodyView.setTextSize(bodyTextSize);
		bodyView.setTextColor(bodyTextColor);
		bodyView.setBackgroundColor(bodyBackground);

		updateBody();

		imageGridView = (ExpandableHeightGridView) findViewById(R.id.v1j_grid);
		imageGridView.setExpanded(true);

		// Without an entry the grid keeps its layout visibility, and imagePaths stays unset.
		if (journal != null) refreshImages();

		Button editBtn = (Button) findViewById(R.id.v1j_edit);
		editBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(ViewJournalActivity.this, WriteJournalActivity.class);
				intent.putExtra("AJournal", journal);
				intent.putExtra("ADateId", journal.getDateId());
				// Request code 10 is the one onActivityResult matches to read back the edited
				// entry.
				startActivityForResult(intent, 10);
			}

		});

		Button emailBtn = (Button) findViewById(R.id.v1j_email);
		emailBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				shareJournal();
			}
		});

		Button deleteBtn = (Button) findViewById(R.id.v1j_delete);
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDeleteConfirm();
			}
		});

	}

	/**
	 * Shows the category as bracketed text such as "[Work]"; a missing category or name shows the
	 * not_set string, and no entry at all shows not_found.
	 */
	private void updateCategory(){
		if (PrefStore.isCatsEnabled()){
			categoryView.setVisibility(View.VISIBLE);
			String categoryName = "";
			if (journal != null){
				// The entry's category id is passed to findCategoryByName as it stands.
				Category cat = getApp().findCategoryByName(journal.getCategoryId());
				if (cat == null || cat.getName() == null) categoryName += getString(R.string.not_set);
				else categoryName += cat.getName();
			} else {
				categoryName += getString(R.string.not_found);
			}
			categoryView.setText("[" + categoryName + "]");
		}else{
			categoryView.setVisibility(View.GONE);
		}
	}

	private void updateBody(){

		// With no entry the text views keep their layout contents.
		if (journal != null){

			// The time is formatted as 12-hour or not per the preference, with two trailing spaces
			// as padding.
			if (PrefStore.uses12HourClock()) timeView.setText(DateUtil.formatTime12Spaced(journal.getTimestamp()) + "  ");
			else timeView.setText(DateUtil.formatTimeOfDay(journal.getTimestamp()) + "  ");
			titleView.setText(journal.getTitle());

			if (journal.hasLocation()) {
				locationView.setVisibility(View.VISIBLE);
				locationView.setText(journal.getLocation());
			} else {
				locationView.setVisibility(View.GONE);
			}

			bodyView.setText(journal.getText());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case (10) : {
			if (resultCode == Activity.RESULT_OK) { 

				// When the editor reports a deletion, the same flag is passed on to this screen's
				// caller and the screen closes without touching the views.
				if (data.getBooleanExtra("AJournalDeleted", false)){
					setResult(RESULT_OK, new Intent().putExtra("AJournalDeleted", true));
					finish();
					return;
				}

				// The editor returns the updated entry, which replaces the one shown; its date may
				// have changed, so the heading is rebuilt too.
				journal = (Journal)data.getSerializableExtra("AJournal");
				dateId = journal.getDateId();
				((TextView) findViewById(R.id.v1j_heading)).setText(DateUtil.formatLongDate(dateId));
				updateBody();
				updateCategory();
			} else {
				// A cancelled edit leaves everything as it was and skips the image refresh.
				return;
			}
			break;
		}
		case (11) : {
			// Request 11 only refreshes the grid, and only on RESULT_OK.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			break;
		}
		default:
			return;
		}
		// Reached only for an edited entry or a successful request 11, so the attachment list is
		// rebuilt from disk after either.
		refreshImages();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		// A window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_journal);

		journal=(Journal)getIntent().getSerializableExtra("AJournal");
		// With no entry in the intent, dateId stays null and the heading is formatted from null.
		if (journal!= null) dateId = journal.getDateId();
		
		loadSettings();
		setupViews();
	}

	/**
	 * Adds the delete option to the context menu of the attachment grid.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 3333 is the one onMenuItemSelected matches to delete a file.
		menu.add(10, 3333, 0, R.string.delete_file);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		UriImageAdapter adapter = (UriImageAdapter)parent.getAdapter();
		Uri uri = adapter.getUri(position);
		// This is the dotted path stored in the adapter.
		String file = uri.toString();

		// Images open in ImageDetailActivity with the dotted path and the item id, which equals
		// the position because no headers are used.
		if (JournalFiles.isImageFileName(file)){
			final Intent i = new Intent(this, ImageDetailActivity.class);
			i.putExtra("image_dir", file);
			i.putExtra("extra_image", (int) id);
			// The scale-up animation starts from the tapped cell's bounds when SdkVersion reports
			// that ActivityOptions is available.
			if (SdkVersion.hasActivityOptions()) {
				ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
						v.getWidth(), v.getHeight());
				startActivity(i, options.toBundle());
			} else {
				startActivity(i);
			}
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Other files are opened by another app under their dot-stripped path, with a MIME
			// type guessed from the name.
			String fName = JournalFiles.getPathWithoutDot(file);
			intent.setDataAndType(Uri.fromFile(new File(fName)), JournalFiles.getMimeType(fName));
			startActivity(intent);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case 3333: {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// info.position indexes imagePaths directly, which works because the grid has no
			// header cells; the media file and its thumbnail are deleted, then the grid is rebuilt
			// from disk.
			JournalFiles.deleteMediaWithThumbnail(imagePaths[info.position]);
			refreshImages();
			break;
		}
		}
		// Returns true for every item, without calling the superclass, so every menu selection
		// counts as handled here.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads style values and recreates the thumbnail loader, but the views already styled in
		// setupViews are not restyled.
		loadSettings();
	}

	/**
	 * Backs the attachment grid with one image view per file.
	 */
	public class UriImageAdapter extends BaseAdapter {

		private final Context mContext;
		private Uri[] mUris;

		private AbsListView.LayoutParams mImageViewLayoutParams;

		public UriImageAdapter(Context context, Uri[] uris) {
			mContext = context;
			mUris = uris;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getItemViewType(int position) {
			return position < mHeaderCount ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			// Stable ids hold because each id is just the item's position in the URI array.
			return true;
		}

		public Uri getUri(int position){
			return mUris[position];
		}

		public int getHeaderCount(){
			return mHeaderCount;
		}

		// Set the height of each item so it's square (with the width)
		public void setImageHeight(int height) {
			// Repeating the same height does nothing; a new height rebuilds the shared layout
			// params, resizes the thumbnail loader and redraws the grid.
			if (height == mImageHeight) {
				return;
			}
			mImageHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mImageHeight);
			thumbnailLoader.setImageSize(height);
			notifyDataSetChanged();
		}

		/**
		 * 0 until setImageHeight is called, so cells made before that use MATCH_PARENT height.
		 */
		private int mImageHeight = 0;

		@Override
		public int getCount() {
			return  mUris.length + mHeaderCount;
		}

		@Override
		public Object getItem(int position) {
			return position < mHeaderCount ? null : mUris[position - mHeaderCount];
		}

		@Override
		public long getItemId(int position) {
			return position < mHeaderCount ? 0 : position - mHeaderCount;
		}

		private int mHeaderCount = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView imageView;

			if (convertView == null) {
				imageView = new RecyclingImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(mImageViewLayoutParams);
			} else {
				imageView = (ImageView) convertView;
			}
			// A recycled view may carry params from an older height, so it gets the current shared
			// params whenever its height differs.
			if (imageView.getLayoutParams().height != mImageHeight) {
				imageView.setLayoutParams(mImageViewLayoutParams);
			}
			imageView.setImageURI(mUris[position]);
			return imageView;
		}

	}

}
