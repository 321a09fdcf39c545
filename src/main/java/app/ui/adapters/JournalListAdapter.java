/*
 * Binds Journal entries to a recycled list row made of four sections, picking one of three layouts
 * from each entry's status: a plain text row, a task row or a photo row. Typefaces, sizes and
 * colours come from PrefStore into static fields, so all instances share them. getView refreshes
 * the five colours on each bind; the others are read only when an adapter is built. Photo rows
 * show up to three thumbnails from a folder derived from the entry's folder and status. The class
 * also handles clicks on a ThumbnailAdapter grid, opening images in ImageDetailActivity and other
 * files through ACTION_VIEW.
 */
package app.ui.adapters;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.calendar.StorageUtils;
import app.calendar.TextHelper;
import app.image.loader.SdkVersion;
import app.image.loader.ThumbnailLoader;
import app.model.Journal;

import com.raltanex.ajf.R;
import com.raltanex.ajf.bitmap.ui.ImageDetailActivity;
import com.raltanex.ajf.bitmap.ui.RecyclingImageView;

import java.io.File;
import java.util.ArrayList;

public class JournalListAdapter extends BaseAdapter implements
		OnItemClickListener {

	public ArrayList<Journal> items;
	public LayoutInflater inflater;
	public ThumbnailLoader imageLoader;
	public Context context;

	/**
	 * Controls the category label and, in photo rows, whether row1a is shown.
	 */
	public boolean showCategory = false;

	/**
	 * These style fields are static, so the adapter built last sets them for every instance.
	 */
	public static int bgColor;
	public static int bodyBgColor;
	public static int headingTextColor;
	public static int journalTextColor;
	public static int taskBgColor;

	public static int headerBgColor;
	public static int headerTextColor;
	public static Typeface headerTypeface;
	public static int headerTextStyle;
	public static int headerTextSize;

	public static Typeface titleTypeface;
	public static int titleTextStyle;
	public static int titleTextSize;

	public static Typeface bodyTypeface;
	public static int bodyTextStyle;
	public static int bodyTextSize;

	public JournalListAdapter(Context context, ArrayList<Journal> items,
			boolean showCategory) {
		this.context = context;
		this.items = items;
		this.showCategory = showCategory;

		bgColor = PrefStore.getVjHeadingBgColor();
		bodyBgColor = PrefStore.getVjBodyBgColor();
		headingTextColor = PrefStore.getVjHeadingTfColor();
		journalTextColor = PrefStore.getVjBodyTfColor();
		taskBgColor = PrefStore.getVjTaskBgColor();

		headerBgColor = PrefStore.getVjMemoBgColor();
		headerTextColor = PrefStore.getVjMemoTfColor();
		headerTypeface = PrefStore.getVjMemoTypeface();
		headerTextStyle = PrefStore.getVjMemoTypefaceStyle();
		headerTextSize = PrefStore.getVjMemoTextSize();

		titleTypeface = PrefStore.getVjHeadingTypeface();
		titleTextStyle = PrefStore.getVjHeadingTypefaceStyle();
		titleTextSize = PrefStore.getVjHeadingTextSize();

		bodyTypeface = PrefStore.getVjBodyTypeface();
		bodyTextStyle = PrefStore.getVjBodyTypefaceStyle();
		bodyTextSize = PrefStore.getVjBodyTextSize();

		inflater = LayoutInflater.from(context);

		// The thumbnail size comes from a dimension resource, and empty_photo is the image shown
		// while a thumbnail loads.
		int imageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		imageLoader = new ThumbnailLoader(context, imageThumbSize);
		imageLoader.setLoadingImage(R.drawable.empty_photo);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Journal getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only these colours are re-read on each bind, so a colour change shows at once, while
		// typeface and size changes need a new adapter.
		bgColor = PrefStore.getVjHeadingBgColor();
		bodyBgColor = PrefStore.getVjBodyBgColor();
		journalTextColor = PrefStore.getVjBodyTfColor();
		headingTextColor = PrefStore.getVjHeadingTfColor();
		taskBgColor = PrefStore.getVjTaskBgColor();

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_list_item, null);

			// A view inflated with a null parent gets no layout params from its XML root, so
			// wrap-content params are set here.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(layoutParams);

			holder = new ViewHolder();
			// The 3 must match the three ImageView ids that initHolder assigns.
			initHolder(convertView, 3, holder);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Journal item = items.get(position);

		bindCategoryLabel(holder, item);

		// The status tests run in this order, so a status that passes more than one predicate gets
		// the first matching layout.
		if (TextHelper.isZeroStatus(item.getStatus())) {
			bindTextRow(holder, item);
		} else if (TextHelper.isSpecialStatus(item.getStatus())) {
			bindTaskRow(holder, item);
		} else if (TextHelper.isOtherStatus(item.getStatus())) {
			bindPhotoRow(3, holder, item);
		}

		return convertView;
	}

	public final void bindCategoryLabel(ViewHolder holder, Journal item) {

		// The label shows only when categories are on and the status is non-null, not "e", and
		// either a photo or a task status. An empty category name reads as "[Personal]", and
		// "Work" reads as "[Work]".
		if (showCategory
				&& item.getStatus() != null
				&& !item.getStatus().equals("e")
				&& (TextHelper.isOtherStatus(item.getStatus())
						|| TextHelper.isSpecialStatus(item.getStatus()))) {
			holder.categoryLabel.setVisibility(View.VISIBLE);
			String category = item.getCategoryName();
			category = TextUtils.isEmpty(category) ? "Personal" : category;
			holder.categoryLabel.setText("[" + category + "]");

		} else {
			holder.categoryLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Task rows always show month, day, weekday and time; only the 12/24-hour choice varies.
	 */
	public final void bindDateText(ViewHolder holder, Journal item) {
		boolean is12Hour = PrefStore.uses12HourClock();
		holder.timeText.setText(is12Hour ? DateUtil
				.formatMonthDayWeekTime12(item.getDate()) : DateUtil
				.formatMonthDayWeekTime(item.getDate()));
	}

	/**
	 * Two preferences pick one of four formats. For example, time off and year on gives
	 * formatMonthDayWeekYear, and time on and year off gives formatMonthDayWeekTime, or its
	 * 12-hour form.
	 */
	public final void bindTimeText(ViewHolder holder, Journal item) {
		if (PrefStore.isShowJournalTime()) {

			if (PrefStore.isShowJournalYear()) {
				boolean is12Hour = PrefStore.uses12HourClock();
				holder.timeText.setText(is12Hour ? DateUtil
						.formatMonthDayWeekYearTime12(item.getDate()) : DateUtil
						.formatMonthDayWeekYearTime(item.getDate()));
			} else {

				boolean is12Hour = PrefStore.uses12HourClock();
				holder.timeText.setText(is12Hour ? DateUtil
						.formatMonthDayWeekTime12(item.getDate()) : DateUtil
						.formatMonthDayWeekTime(item.getDate()));
			}
		} else {
			boolean showYear = PrefStore.isShowJournalYear();
			holder.timeText.setText(showYear ? DateUtil
					.formatMonthDayWeekYear(item.getDate()) : DateUtil
					.formatMonthDayWeek(item.getDate()));
		}
	}

	/**
	 * Text rows show only the time of day, with no date.
	 */
	public final void bindTimeOnly(ViewHolder holder, Journal item) {
		holder.timeText.setText(DateUtil.formatTimeOfDay(item.getDate()));
	}

	/**
	 * The text row shows row1 with the time and row3 with the entry's title in the memo style. It
	 * hides row1a, row2, row4, the thumbnails and the count, so a recycled photo or task row
	 * leaves nothing behind.
	 */
	public final void bindTextRow(ViewHolder holder, Journal item) {

		ViewHolder.getRow1(holder).setVisibility(View.VISIBLE);
		ViewHolder.getRow1a(holder).setVisibility(View.GONE);

		// Row1 takes this fixed opaque colour whatever the preferences; bindPhotoRow uses the same
		// value.
		ViewHolder.getRow1(holder).setBackgroundColor(0xFFFFFFEB);

		ViewHolder.getRow2(holder).setVisibility(View.GONE);

		ViewHolder.getRow3(holder).setBackgroundColor(headerBgColor);
		ViewHolder.getRow3(holder).setVisibility(View.VISIBLE);

		ViewHolder.getRow4(holder).setVisibility(View.GONE);

		bindTimeOnly(holder, item);

		// The title, not the body, is what fills bodyText in this layout.
		String body = item.getTitle();

		holder.bodyText.setText(body);
		holder.bodyText.setTextColor(headerTextColor);
		holder.bodyText.setTypeface(headerTypeface, headerTextStyle);
		holder.bodyText.setTextSize(headerTextSize);

		if (holder.photoViews != null) {
			for (int i = 0; i < holder.photoViews.length; i++) {
				holder.photoViews[i].setVisibility(View.GONE);
			}
		}
		holder.countText.setVisibility(View.GONE);
	}

	/**
	 * The task row shows rows 1, 1a, 2 and 3 and hides row4. Row1 takes the heading colour and the
	 * other three the task colour.
	 */
	public final void bindTaskRow(ViewHolder holder, Journal item) {

		ViewHolder.getRow1(holder).setVisibility(View.VISIBLE);
		ViewHolder.getRow1a(holder).setVisibility(View.VISIBLE);

		ViewHolder.getRow2(holder).setVisibility(View.VISIBLE);
		ViewHolder.getRow3(holder).setVisibility(View.VISIBLE);
		ViewHolder.getRow4(holder).setVisibility(View.GONE);

		ViewHolder.getRow1(holder).setBackgroundColor(bgColor);
		ViewHolder.getRow1a(holder).setBackgroundColor(taskBgColor);
		ViewHolder.getRow2(holder).setBackgroundColor(taskBgColor);
		ViewHolder.getRow3(holder).setBackgroundColor(taskBgColor);

		bindDateText(holder, item);

		String body = item.getBody();

		// getTitle must not be null here, because trim is called on it directly.
		holder.titleText.setText(item.getTitle().trim());
		holder.titleText.setVisibility(View.VISIBLE);
		// Task titles use the default typeface and ignore the heading typeface preference, but
		// keep the heading text size.
		holder.titleText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		holder.titleText.setTextSize(titleTextSize);

		// For status 0 (open), the row is red if the date is already past and blue if it is still ahead.
		// Every other status is green.
		if (item.status == 0) {
			if (DateUtil.isBeforeNow(item.getDate())) {
				holder.timeText.setTextColor(Color.RED);
				holder.titleText.setTextColor(Color.RED);
			} else {
				holder.timeText.setTextColor(Color.BLUE);
				holder.titleText.setTextColor(Color.BLUE);
			}
		} else {
			// An opaque green, used for both the time and the title.
			holder.timeText.setTextColor(0xFF008000);
			holder.titleText.setTextColor(0xFF008000);
		}

		// bodyText is filled only when the body is still non-empty after stripMarker, and is
		// emptied first so a recycled view shows none of the previous row's text.
		holder.bodyText.setText("");
		if (!JournalFiles.isEmpty(body)) {
			if (!JournalFiles.isEmpty(TextHelper.stripMarker(body))) {

				// The trailing newline leaves a blank line below the task body.
				holder.bodyText.setText(TextHelper.stripMarker(item.getBody())
						+ "\n");
				holder.bodyText.setBackgroundColor(taskBgColor);
				holder.bodyText.setTextColor(Color.BLACK);
				holder.bodyText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				holder.bodyText.setTextSize(bodyTextSize);
			}
		}

		if (holder.photoViews != null) {
			for (int i = 0; i < holder.photoViews.length; i++) {
				holder.photoViews[i].setVisibility(View.GONE);
			}
		}
		holder.countText.setVisibility(View.GONE);
	}

	/**
	 * maxThumbnails caps how many previews load and sets the threshold for the overflow count.
	 * Row3 is hidden, and row4 with the body text shows only when the journal-lines preference is
	 * on.
	 */
	public final void bindPhotoRow(int maxThumbnails, ViewHolder holder, Journal item) {

		ViewHolder.getRow1(holder).setVisibility(View.VISIBLE);
		ViewHolder.getRow1(holder).setBackgroundColor(0xFFFFFFEB);

		if (showCategory) {
			ViewHolder.getRow1a(holder).setVisibility(View.VISIBLE);
		} else {
			ViewHolder.getRow1a(holder).setVisibility(View.GONE);
		}
		// The row1a background is set even while it is hidden, because a later step can make it
		// visible when images exist.
		ViewHolder.getRow1a(holder).setBackgroundColor(bodyBgColor);

		ViewHolder.getRow2(holder).setVisibility(View.VISIBLE);
		ViewHolder.getRow2(holder).setBackgroundColor(bodyBgColor);

		ViewHolder.getRow3(holder).setVisibility(View.GONE);

		if (PrefStore.isShowJournalLines()) {
			ViewHolder.getRow4(holder).setVisibility(View.VISIBLE);
			ViewHolder.getRow4(holder).setBackgroundColor(bodyBgColor);
		} else {
			ViewHolder.getRow4(holder).setVisibility(View.GONE);
		}

		bindTimeText(holder, item);
		// The time in photo rows always uses this fixed opaque colour, whatever the preferences.
		holder.timeText.setTextColor(0xFF8B6508);

		// With body lines hidden, a trailing newline adds an empty line under the title in their
		// place.
		if (PrefStore.isShowJournalLines()) {
			holder.titleText.setText(item.getTitle());
		} else {
			holder.titleText.setText(item.getTitle() + "\n");
		}

		holder.titleText.setVisibility(View.VISIBLE);
		holder.titleText.setTextColor(headingTextColor);
		holder.titleText.setTypeface(titleTypeface, titleTextStyle);
		holder.titleText.setTextSize(titleTextSize);
		holder.titleText.setBackgroundColor(bgColor);
		// When isDarkColor(bgColor) holds, white replaces headingTextColor for the title.
		if (JournalFiles.isDarkColor(bgColor))
			holder.titleText.setTextColor(Color.WHITE);

		if (item.hasLocation()) {
			holder.locationText.setVisibility(View.VISIBLE);
			holder.locationText.setText(item.getLocation());
		} else {
			holder.locationText.setVisibility(View.GONE);
		}

		if (!PrefStore.isShowJournalLines()) {
			holder.jtextView.setVisibility(View.GONE);
		} else {

			String body = item.getBody();
			if (!JournalFiles.isEmpty(body)) {

				// Without the full-journal preference, truncateLines keeps the first 10 lines of
				// the body.
				if (PrefStore.isShowFullJournal()) {
					holder.jtextView.setText(body);
				} else {
					holder.jtextView.setText(TextHelper.truncateLines(body, 10));
				}

				holder.jtextView.setTypeface(bodyTypeface, bodyTextStyle);
				holder.jtextView.setTextSize(bodyTextSize);
				holder.jtextView.setTextColor(journalTextColor);

				// hide the title when the body text already starts with it
				if (!holder.jtextView.getText().toString()
						.startsWith(holder.titleText.getText().toString())) {
					holder.titleText.setVisibility(View.VISIBLE);
				} else {
					holder.titleText.setVisibility(View.GONE);
				}

			}
		}

		// Only statuses longer than one character get an image folder: for status "ab" the folder
		// is the media path followed by "ab/".
		String pathToImages = JournalFiles.buildMediaPath(item.getFolder(),
				item.getStatus());
		int count = 0;
		String imageFolder = null;

		if (TextHelper.isLongerThanOne(item.getStatus())) {

			imageFolder = pathToImages + item.getStatus() + "/";
		}

		if (imageFolder != null && JournalFiles.fileExists(imageFolder)) {
			// Row1a is forced visible when the image folder exists, which overrides the
			// showCategory choice made above.
			ViewHolder.getRow1a(holder).setVisibility(View.VISIBLE);
			// count comes from loadImagePreviews, and only the first count views are shown. If
			// count passes the cap, the overflow shows as text: count 5 with a cap of 3 gives
			// "2..".
			count = StorageUtils.loadImagePreviews(holder.photoViews,
					imageFolder, maxThumbnails);

			for (int i = 0; i < holder.photoViews.length; i++) {
				if (i < count)
					holder.photoViews[i].setVisibility(View.VISIBLE);
				else
					holder.photoViews[i].setVisibility(View.GONE);
			}

			if (count > maxThumbnails) {
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText(count - maxThumbnails + "..");
			} else {
				holder.countText.setVisibility(View.GONE);
			}
		} else {
			// The null check on photoViews sits in the loop condition, so the loop is skipped when
			// no array exists.
			for (int i = 0; holder.photoViews != null
					&& i < holder.photoViews.length; i++) {
				holder.photoViews[i].setVisibility(View.GONE);
			}
			holder.countText.setVisibility(View.GONE);
		}
	}

	/**
	 * maxThumbnails sizes photoViews, but exactly three slots are filled. It must be 3: fewer
	 * throws at the assignments, and more leaves null slots that the visibility loops would call.
	 */
	public final void initHolder(View convertView, int maxThumbnails,
			ViewHolder holder) {

		ViewHolder.setRow1(holder, (RelativeLayout) convertView
				.findViewById(R.id.mli_row1));
		ViewHolder.setRow1a(holder, (RelativeLayout) convertView
				.findViewById(R.id.mli_row1a));

		holder.timeText = (TextView) convertView.findViewById(R.id.mli_time);

		holder.photoViews = new ImageView[maxThumbnails];
		holder.photoViews[0] = (ImageView) convertView
				.findViewById(R.id.mli_iv1);
		holder.photoViews[1] = (ImageView) convertView
				.findViewById(R.id.mli_iv2);
		holder.photoViews[2] = (ImageView) convertView
				.findViewById(R.id.mli_iv3);

		holder.countText = (TextView) convertView.findViewById(R.id.mli_iv4);
		holder.categoryLabel = (TextView) convertView
				.findViewById(R.id.mli_catLabel);

		ViewHolder.setRow2(holder, (RelativeLayout) convertView
				.findViewById(R.id.mli_row2));
		holder.titleText = (TextView) convertView.findViewById(R.id.mli_title);
		holder.locationText = (TextView) convertView
				.findViewById(R.id.mli_location);

		ViewHolder.setRow3(holder, (RelativeLayout) convertView
				.findViewById(R.id.mli_row3));
		holder.bodyText = (TextView) convertView.findViewById(R.id.mli_text);

		ViewHolder.setRow4(holder, (RelativeLayout) convertView
				.findViewById(R.id.mli_row4));

		holder.jtextView = (TextView) convertView.findViewById(R.id.mli_jtext);

	}

	/**
	 * The old list is cleared before the reference is replaced, which also empties the caller's
	 * list. If newItems is that same list, it ends up empty too.
	 */
	public void setJournals(ArrayList<Journal> newItems) {
		items.clear();
		items = newItems;
		notifyDataSetChanged();
	}

	/**
	 * Image files open in ImageDetailActivity with the item's string as "image_dir" and the id
	 * (the position minus the headers) as "extra_image". Any other file opens through ACTION_VIEW
	 * with a file Uri and the MIME type from getMimeType.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The clicked grid's adapter must be a ThumbnailAdapter. getItem takes off the
		// headerCount offset and gives null for a header placeholder, which opens nothing.
		ThumbnailAdapter adapter = (ThumbnailAdapter) parent.getAdapter();
		Object item = adapter.getItem(position);
		if (item == null)
			return;

		// The item is the Uri itself, and its string form is what gets tested and passed on.
		String image = item.toString();

		if (JournalFiles.isImageFileName(image)) {

			Intent i = new Intent(context, ImageDetailActivity.class);
			i.putExtra("image_dir", image);
			i.putExtra("extra_image", (int) id);
			// From Lollipop on, the new activity scales up from the clicked cell's bounds.
			if (SdkVersion.isLollipopOrLater()) {
				ActivityOptions options = ActivityOptions
						.makeScaleUpAnimation(view, 0, 0, view.getWidth(),
								view.getHeight());
				context.startActivity(i, options.toBundle());
			} else {
				context.startActivity(i);
			}
		} else {

			Intent viewMedia = new Intent(Intent.ACTION_VIEW);
			String filename = JournalFiles.getPathWithoutDot(image);
			File file = new File(filename);

			viewMedia.setDataAndType(Uri.fromFile(file),
					JournalFiles.getMimeType(filename));
			context.startActivity(viewMedia);

		}

	}

	/**
	 * A grid adapter with headerCount empty placeholder cells placed before the uris. With
	 * headerCount 2 and 5 uris, getCount is 7 and position 2 maps to uris[0] with id 0.
	 */
	public class ThumbnailAdapter extends BaseAdapter {
		public Context context;
		public Uri[] uris;
		public int imageHeight;
		public int headerCount;
		public AbsListView.LayoutParams layoutParams;

		/**
		 * Unlike getItem, this indexes uris directly, with no header offset.
		 */
		public Uri getUri(int pos) {

			return uris[pos];
		}

		@Override
		public int getCount() {
			return uris.length + headerCount;
		}

		@Override
		public Object getItem(int position) {

			return position < headerCount ? null : uris[position - headerCount];
		}

		@Override
		public long getItemId(int position) {

			return position < headerCount ? 0 : (position - headerCount);
		}

		@Override
		public int getItemViewType(int position) {

			// Headers are type 1 and images type 0, matching the two types that getViewTypeCount
			// reports.
			return (position < headerCount) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = null;

			if (convertView == null) {
				imageView = new RecyclingImageView(context);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setLayoutParams(layoutParams);
			} else {
				imageView = (ImageView) convertView;
			}

			// A recycled view whose height differs from imageHeight gets the shared layoutParams
			// back, so layoutParams must carry imageHeight.
			if (imageView.getLayoutParams().height != imageHeight) {
				imageView.setLayoutParams(layoutParams);
			}

			// Header placeholders show no image.
			imageView.setImageURI((Uri) getItem(position));
			return imageView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from positions minus headerCount, so each image keeps one id as long as the
			// uris array stays the same.
			return true;
		}

	}

	/**
	 * Caches the views of one row, grouped into four sections. The static row helpers read and
	 * write the row fields, and each setter returns the row it stored.
	 */
	public static class ViewHolder {

		// row1
		public RelativeLayout row1;
		public RelativeLayout row1a;
		public TextView timeText;
		public TextView categoryLabel;
		public ImageView[] photoViews;
		public TextView countText;

		// row2
		public RelativeLayout row2;
		public TextView titleText;
		public TextView locationText;

		// row3
		public RelativeLayout row3;
		public TextView bodyText;

		// row4
		public RelativeLayout row4;
		public TextView jtextView;

		public static RelativeLayout getRow1(ViewHolder holder) {
			return holder.row1;
		}

		public static RelativeLayout setRow1(ViewHolder holder, RelativeLayout row) {
			holder.row1 = row;
			return row;
		}

		public static RelativeLayout getRow1a(ViewHolder holder) {
			return holder.row1a;
		}

		public static RelativeLayout setRow1a(ViewHolder holder, RelativeLayout row) {
			holder.row1a = row;
			return row;
		}

		public static RelativeLayout getRow2(ViewHolder holder) {
			return holder.row2;
		}

		public static RelativeLayout setRow2(ViewHolder holder, RelativeLayout row) {
			holder.row2 = row;
			return row;
		}

		public static RelativeLayout getRow3(ViewHolder holder) {
			return holder.row3;
		}

		public static RelativeLayout setRow3(ViewHolder holder, RelativeLayout row) {
			holder.row3 = row;
			return row;
		}

		public static RelativeLayout getRow4(ViewHolder holder) {
			return holder.row4;
		}

		public static RelativeLayout setRow4(ViewHolder holder, RelativeLayout row) {
			holder.row4 = row;
			return row;
		}

	}

}
