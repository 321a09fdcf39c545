package com.raltanex.ajf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapters.CalendarAdapter;
import app.ui.adapters.IconArrayAdapter;
import app.model.CalendarDay;
import app.model.Category;
import app.journal.ui.FabMenuFragment;
import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.image.loader.SdkVersion;

import com.raltanex.ajf.activities.MemoActivity;
import com.raltanex.ajf.activities.WriteJournalActivity;
import com.raltanex.ajf.preferences.CalPreferences;
import com.raltanex.ajf.search.JTSearchActivity;
import com.raltanex.ajf.security.PasscodeLoginActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class MonthlyActivity extends Activity implements AdapterView.OnItemClickListener {
	public static TJApplication app = null;
	/**
	 * Shared by all instances and by the adapter. populateGrid empties it and refills it with 42
	 * cells.
	 */
	public static ArrayList<CalendarDay> days = new ArrayList<CalendarDay>();
	public static Category currentCategory;
	public static ArrayList<Category> categories;
	public static String[] categoryLabels;

	public static String selectedDateId;
	public static int textSize = 20;
	public static boolean dayBgColorEnabled = false;
	public static int dayBgColor = -32;
	public static String monthId = null;
	public static int weekStartDay = Calendar.SUNDAY;

	public static int selectedYear, selectedMonth, selectedDay;
	public GestureDetector gestureDetector;
	public View.OnTouchListener touchListener;

	public TextView topLabel;
	public TextView bottomLabel;
	public int backgroundColor;
	public GridView calendarGrid;
	public CalendarAdapter calendarAdapter;

	public static Map<String, CalendarDay> journalEntries;
	public static Map<String, CalendarDay> openTaskEntries;
	public static Map<String, CalendarDay> doneTaskEntries;
	public static Map<String, String> dateLabels;

	public static String getMonthId() {
		return monthId;
	}

	public static int getSelectedYear() {
		return selectedYear;
	}

	public static int setSelectedYear(int aSelectedYear) {
		selectedYear = aSelectedYear;
		return selectedYear;
	}

	public static int getSelectedMonth() {
		return selectedMonth;
	}

	public static int setSelectedMonth(int aSelectedMonth) {
		selectedMonth = aSelectedMonth;
		return selectedMonth;
	}

	public static int getSelectedDay() {
		return selectedDay;
	}

	public static int setSelectedDay(int aSelectedDay) {
		selectedDay = aSelectedDay;
		return selectedDay;
	}

	public static String[] getCategoryLabels() {
		return categoryLabels;
	}

	public static void refreshMonthOf(MonthlyActivity which) {
		which.refreshMonth();
	}

	public static void updateBottomLabelOf(MonthlyActivity which) {
		which.updateBottomLabel();
	}

	public static GestureDetector getGestureDetector(MonthlyActivity which) {
		return which.gestureDetector;
	}

	/**
	 * Finds a category using its name.
	 * 
	 * @param catLabel
	 *            Category name
	 * @return The instance in case of match, null otherwise.
	 */
	public static Category findCategoryByName(String catLabel) {
		Category cat;
		// categories must already be filled by loadCategories; the label dialog does this before
		// listing them. A category with a null name throws here.
		for (int i = 0; i < categories.size(); i++) {
			cat = categories.get(i);
			if (cat.getName().equals(catLabel))
				return cat;

		}
		return null;
	}

	/**
	 * Loads the per-day journal, open task and done task counts and the day labels
	 * for the current category.
	 */
	public static void loadCalendarData() {
		// load all journal items around the displayed month
		app.reloadSummaries(DateUtil.getPreviousMonthMid(),
				DateUtil.getNextMonthMid(), currentCategory);
		journalEntries = app.getJournalCounts();

		//
		// Load the label text for each day to show on the calendar cell
		//
		dateLabels = app.getTaskNames();
		// load all task items around the displayed month
		app.reloadDayCounts(DateUtil.getPreviousMonthMid(),
				DateUtil.getNextMonthMid(), currentCategory);
		openTaskEntries = app.getOpenTaskCounts();
		doneTaskEntries = app.getDoneTaskCounts();
	}

	/**
	 * Attach a specific category to the displayed calendar grid, or open the
	 * category editor for the first entry.
	 */
	public void selectCategory(Context context, int position) {
		Intent i;

		// Position 0 is the "Manage labels" entry. Position 1, "All Journals", matches no category
		// unless one has exactly that name. In that case currentCategory becomes null and the
		// bottom label shows "[All Journals]".
		if (position == 0) {
			i = new Intent(context, CategoryEditorActivity.class);
			startActivity(i);
		} else {
			MonthlyActivity.currentCategory = findCategoryByName(categoryLabels[position]);
			updateBottomLabel();
			loadCalendarData();
			populateGrid();
		}
	}

	/**
	 * selectedMonth is 0-based, as DatePicker delivers it, so 11 becomes "12" in the id.
	 */
	public final void refreshMonth() {
		// month number, 1-12, not 0-11
		monthId = String.valueOf(selectedYear) + "-"
				+ JournalFiles.padTwoDigits((selectedMonth + 1));
		DateUtil.setYearMonth(selectedYear, selectedMonth);
		updateTopLabel();
		populateGrid();
	}

	public final void loadPreferences() {
		// Replacing the content view leaves topLabel, bottomLabel and calendarGrid pointing at the
		// old layout. setupViews looks them up again, and onResume calls it.
		setContentView(R.layout.calendar);

		weekStartDay = PrefStore.getCalFirstDayWeek();
		DateUtil.setWeekStartDay(weekStartDay);
		textSize = PrefStore.getCalTextSize();
		dayBgColorEnabled = PrefStore.isCalBgColorEnabled();
		dayBgColor = PrefStore.getCalDayBgColor();
	}

	/**
	 * Navigate to next month
	 */
	public void nextMonth() {
		DateUtil.moveToNextMonth();
		updateTopLabel();
		populateGrid();
	}

	/**
	 * Navigate to previous month
	 */
	public void previousMonth() {
		DateUtil.moveToPreviousMonth();
		updateTopLabel();
		populateGrid();
	}

	/**
	 * Process results from startActivityForResult
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int aRequestCode, int aResultCode,
			Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);

		switch (aRequestCode) {

		case 20:
			// This runs whatever aResultCode is, so backing out of the preferences still reloads
			// them. Request code 20 matches the one passed in onOptionsItemSelected. onResume
			// follows this callback and rebinds the views that loadPreferences replaced.
			PrefStore.loadCalendarPrefs(getApplicationContext());
			//
			// Reload the calendar wallpaper
			//
			backgroundColor = PrefStore.getCoverBg();
			loadBackgroundImage();
			// reload the layout and the calendar preferences
			loadPreferences();
			break;

		case 30:
			// The passcode screen answers "APasscodeResultSuccess"; anything else closes the app.
			if (aData == null || !"APasscodeResultSuccess".equals(aData.getStringExtra("APasscodeResult")))
				finish();
			break;

		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (TJApplication) getApplication();
		backgroundColor = PrefStore.getCoverBg();

		Intent intent = getIntent();
		// Falls back to the stored category when the intent carries none, or carries one without a
		// name.
		currentCategory = (Category) intent.getSerializableExtra("ACat");
		if (currentCategory == null || currentCategory.getName() == null)
			currentCategory = new Category(PrefStore.getCatSelected());
		
		//
		// Load the visual capabilities of calendar view
		//
		loadPreferences();

		if (PrefStore.isLockEnabled() && savedInstanceState == null)
			startActivityForResult(new Intent(this, PasscodeLoginActivity.class), 30);
	}

	/**
	 * add menu items to the activity
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cal_menus, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Respond to user selection of a day on the calendar
	 * 
	 * @param parent
	 *            -- the grid
	 * @param v
	 *            -- The specific grid cell
	 * @param position
	 *            -- position of grid cell, not necessarily the day of month
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		CalendarDay calDay;
		Intent viewIntent;

		// Any failure, such as a position past the end of days or a cell without a ViewHolder tag,
		// is swallowed and the rest of the tap is skipped.
		try {
			calDay = days.get(position);
			selectedDateId = calDay.dateId;
			// monthId follows the tapped cell, which can lie in the previous or the next month.
			monthId = selectedDateId.substring(0, 7);

			CalendarAdapter.ViewHolder vh = (CalendarAdapter.ViewHolder) v
					.getTag();
			// highlight the selected cell
			vh.layout.setBackgroundColor(0xFAFAD200);
			v.setTag(vh);

			// when day cell is clicked
			if (calDay.journalCount + calDay.openTaskCount + calDay.doneTaskCount
					+ calDay.hasLabel > 0) {
				viewIntent = new Intent(this, ViewJournalsActivity.class);
				viewIntent.putExtra("ADateId", selectedDateId);
				startActivity(viewIntent);
			} else {
				showActionDialog();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent prefIntent;
		switch (item.getItemId()) {

		case R.id.cal_preferences:
			prefIntent = new Intent(this, CalPreferences.class);
			startActivityForResult(prefIntent, 20);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// this causes grid to redraw when we return from Journal view.
		PrefStore.loadAllPrefs(getApplicationContext());
		textSize = PrefStore.getCalTextSize();
		dayBgColorEnabled = PrefStore.isCalBgColorEnabled();
		dayBgColor = PrefStore.getCalDayBgColor();

		int firstDayOfWeek = PrefStore.getCalFirstDayWeek();
		// The week start is passed to DateUtil only when it has changed, and always before the
		// grid is rebuilt.
		if (weekStartDay != firstDayOfWeek) {
			weekStartDay = firstDayOfWeek;
			DateUtil.setWeekStartDay(weekStartDay);
		}

		if (PrefStore.isCatsEnabled()) {
			if (currentCategory == null)
				currentCategory = new Category(PrefStore.getCatSelected());
		}else
			currentCategory = null;

		// setupViews must come first because it assigns calendarGrid and the labels that
		// populateGrid and its helpers use.
		setupViews();
		populateGrid();

		// Floating action button fragment
		FabMenuFragment fabFragment = new FabMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ADateId", DateUtil.getTodayDate());
		fabFragment.setArguments(bundle);
		// A fresh fab fragment carrying today's date is attached on every resume. replace is used
		// when one already exists, so the container never holds two.
		Fragment myFrag = getFragmentManager().findFragmentById(
				R.id.fab_fragment31);

		if (myFrag == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fab_fragment31, fabFragment, "fab31")
					.commit();
		} else {
			getFragmentManager().beginTransaction()
					.replace(R.id.fab_fragment31, fabFragment, "fab31")
					.commit();
		}

	}

	/**
	 * Updating the bottom label to show selected category.
	 */
	public final void updateBottomLabel() {
		if (currentCategory == null || currentCategory.getName() == null)
			bottomLabel.setText("[All Journals]");
		else
			bottomLabel.setText("[" + currentCategory.getName() + "]");

		if (JournalFiles.isDarkColor(PrefStore.getCoverBg()))
			bottomLabel.setTextColor(Color.WHITE);
		else
			bottomLabel.setTextColor(Color.BLACK);
	}

	public void loadCategories() {
		categories = app.getCategories();
		// The two fixed entries come first, so category i sits at index i + 2. With three
		// categories the array has five entries. Dialog positions map directly onto these indexes.
		categoryLabels = new String[categories.size() + 2];
		categoryLabels[0] = "Manage labels";
		categoryLabels[1] = "All Journals";
		for (int i = 0; i < categories.size(); i++) {
			Category cat = categories.get(i);
			categoryLabels[i + 2] = cat.getName();
		}
	}

	/**
	 * Loads the cover background image behind the calendar grid.
	 */
	public final void loadBackgroundImage() {
		ImageView mBackground = null;
		mBackground = (ImageView) findViewById(R.id.cal_bg_image);
		try {

			mBackground.setImageBitmap(JournalFiles.createRoundedBitmap(backgroundColor));
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the text of the top label to reflect current month and set the month
	 * id that is used by the app. The label colour is chosen from the cover
	 * background.
	 */
	public final void updateTopLabel() {
		String monthName;
		// set the top label to current month and year
		monthName = DateUtil.getCurrentMonthYear();
		topLabel.setText(monthName);

		// set the month id that is used by the app
		monthId = DateUtil.getCurrentMonth();

		//
		// Pick the label colour from the cover background
		//
		if (JournalFiles.isDarkColor(PrefStore.getCoverBg()))
			topLabel.setTextColor(Color.WHITE);
		else
			topLabel.setTextColor(Color.BLACK);

	}

	/**
	 * Fills the calendar grid with 42 cells. The entries for the configured
	 * first day of the week should be at the same x position on the screen, so
	 * the grid also holds the trailing days of the previous month and the
	 * leading days of the next month.
	 */
	public final void populateGrid() {
		int offset;
		int daysInPreviousMonth;
		int daysInMonth;
		int nextMonthDays;
		int lastPosition;
		int prevMonthDay;

		String dataStr;
		StringBuffer builder;
		CalendarDay day;
		String preFix;
		String idStr;
		int curDay;

		//
		// Load all journal entries, tasks and labels first for the current
		// category
		//
		loadCalendarData();
		// Each match below removes its key from the maps, so the maps must be reloaded just above
		// before every fill. days is static and handed to the adapter, so it is emptied here
		// rather than replaced.
		days.clear();
		daysInMonth = DateUtil.getDaysInMonth();
		daysInPreviousMonth = DateUtil.getPreviousMonthDays();
		offset = DateUtil.getFirstWeekday();
		builder = new StringBuffer();
		preFix = DateUtil.getPreviousMonth();
		// An offset of 1 would leave no leading cells. It is raised to 8 so that a full week of
		// the previous month is shown, and the grid never starts on the 1st.
		if (offset == 1)
			offset = 8;
		// start from the previous month's day in the week of the 1st of the
		// current month
		prevMonthDay = (daysInPreviousMonth - offset) + 1 + 1;
		lastPosition = 1;

		//
		// Add the days of last week of the previous month first
		//
		for (int dayOfMonth = 1; dayOfMonth < offset; dayOfMonth++) {
			day = new CalendarDay();

			// keep date of first cell date in each week, use for calculating
			// week num
			if (lastPosition % 7 == 1) {
				builder.setLength(0);
				builder.append(preFix).append("-").append(String.valueOf(prevMonthDay));
				dataStr = builder.toString();
				day.weekOfYear = DateUtil.getWeekOfYear(dataStr);
			}

			// add day of month label to grid cell
			day.dayLabel = String.valueOf(prevMonthDay++);

			// build a lookup key, month-dayOfMonth, so we don't have to rebuild
			// entries
			idStr = DateUtil
					.joinWithDash(preFix, JournalFiles.padTwoDigits(prevMonthDay - 1));
			day.dateId = idStr;

			//
			// Detect if there are journal entries for this day in the previous
			// month
			//
			CalendarDay journal = journalEntries
					.get(day.dateId);
			if (journal != null) {
				day.journalCount = journal.journalCount;
				journalEntries.remove(day.dateId);
			}

			//
			// Detect if there are open tasks for this day in the previous
			// month
			//
			CalendarDay openTasks = openTaskEntries
					.get(day.dateId);
			if (openTasks != null) {
				day.openTaskCount = openTasks.openTaskCount;
				openTaskEntries.remove(day.dateId);
			}

			//
			// Detect if there are done tasks for this day in the previous
			// month
			//
			CalendarDay doneTasks = doneTaskEntries.get(day.dateId);
			if (doneTasks != null) {
				day.doneTaskCount = doneTasks.doneTaskCount;
				doneTaskEntries.remove(day.dateId);
			}

			//
			// If the day has a label, keep its text to display on the grid
			// cell.
			//
			if (dateLabels.containsKey(day.dateId)) {
				day.hasLabel = 1;
				day.labelText = dateLabels.get(day.dateId);
				dateLabels.remove(day.dateId);
			}

			lastPosition++;
			days.add(day);
		}

		//
		// Add the days of the selected month
		//
		preFix = DateUtil.getCurrentMonth();
		for (curDay = 1; curDay <= daysInMonth; curDay++) {
			day = new CalendarDay();
			// Only cells of the selected month set inCurrentMonth to true. The leading and trailing
			// cells never set it.
			day.inCurrentMonth = true;

			if (lastPosition++ % 7 == 1) {
				builder.setLength(0);
				builder.append(preFix).append("-")
						.append(JournalFiles.padTwoDigits(curDay));
				dataStr = builder.toString();
				day.weekOfYear = DateUtil.getWeekOfYear(dataStr);
			}

			// add day of month label to grid cell
			day.dayLabel = String.valueOf(curDay);

			// build a lookup key, month-dayOfMonth, so we don't have to rebuild
			// entries
			idStr = DateUtil.joinWithDash(preFix,
					JournalFiles.padTwoDigits(curDay));
			day.dateId = idStr;

			//
			// Detect journal entries for this day in the selected month.
			//
			CalendarDay journal = journalEntries
					.get(day.dateId);
			if (journal != null) {
				day.journalCount = journal.journalCount;
				journalEntries.remove(day.dateId);
			}

			//
			// Detect open tasks for this day in the selected month.
			//
			CalendarDay openTasks = openTaskEntries
					.get(day.dateId);
			if (openTasks != null) {
				day.openTaskCount = openTasks.openTaskCount;
				openTaskEntries.remove(day.dateId);
			}

			//
			// Detect done tasks for this day in the selected month.
			//
			CalendarDay doneTasks = doneTaskEntries.get(day.dateId);
			if (doneTasks != null) {
				day.doneTaskCount = doneTasks.doneTaskCount;
				doneTaskEntries.remove(day.dateId);
			}

			//
			// If the day has a label, keep its text to display on the grid
			// cell.
			//
			if (dateLabels.containsKey(day.dateId)) {
				day.hasLabel = 1;
				day.labelText = dateLabels.get(day.dateId);
				dateLabels.remove(day.dateId);
			}

			days.add(day);
		}

		//
		// Add the days in the next month
		//
		preFix = DateUtil.getNextMonth();
		// Trailing cells bring the grid to exactly 42 cells, six rows of seven: (offset - 1)
		// leading, plus daysInMonth, plus this count. With offset 4 and 31 days that is 3 + 31 +
		// 8.
		nextMonthDays = 42 - daysInMonth - offset + 1;
		for (int dayOfMonth = 1; dayOfMonth <= nextMonthDays; dayOfMonth++) {
			day = new CalendarDay();

			if (lastPosition++ % 7 == 1) {
				builder.setLength(0);
				builder.append(preFix).append("-")
						.append(JournalFiles.padTwoDigits(dayOfMonth));
				dataStr = builder.toString();
				day.weekOfYear = DateUtil.getWeekOfYear(dataStr);
			}

			// add day of month label to grid cell
			day.dayLabel = String.valueOf(dayOfMonth);

			// build a lookup key, month-dayOfMonth, so we don't have to rebuild
			// entries
			idStr = DateUtil.joinWithDash(preFix,
					JournalFiles.padTwoDigits(dayOfMonth));
			day.dateId = idStr;

			//
			// Detect if there are journal entries for this day in the next
			// month
			//
			CalendarDay journal = journalEntries
					.get(day.dateId);
			if (journal != null) {
				day.journalCount = journal.journalCount;
				journalEntries.remove(day.dateId);
			}

			//
			// Detect open tasks for this day in the next month
			//
			CalendarDay openTasks = openTaskEntries
					.get(day.dateId);
			if (openTasks != null) {
				day.openTaskCount = openTasks.openTaskCount;
				openTaskEntries.remove(day.dateId);
			}

			//
			// Detect done tasks for this day in the next month
			//
			CalendarDay doneTasks = doneTaskEntries.get(day.dateId);
			if (doneTasks != null) {
				day.doneTaskCount = doneTasks.doneTaskCount;
				doneTaskEntries.remove(day.dateId);
			}

			//
			// If the day has a label, keep its text to display on the grid
			// cell.
			//
			if (dateLabels.containsKey(day.dateId)) {
				day.hasLabel = 1;
				day.labelText = dateLabels.get(day.dateId);
				dateLabels.remove(day.dateId);
			}

			days.add(day);
		}

		int columnWidth;
		int rowHeight;
		int gridWidth;
		int gridHeight;
		int screenWidth;
		int screenHeight;
		boolean isTablet = false;

		Configuration config = this.getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			// The tablet flag depends on pixel width only: 720 or more in portrait, 960 or more in
			// landscape.
			if (screenWidth >= 720)
				isTablet = true;
		} else {
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = this.getBaseContext().getResources()
					.getDisplayMetrics().heightPixels;
			if (screenWidth >= 960)
				isTablet = true;
		}

		//
		// Excluding the area reserved for fragment buttons
		//
		gridWidth = screenWidth - 20;
		// Integer division applies. A 1080-pixel width gives (1080 - 20) / 7 = 151 per column, and
		// a 1920-pixel height gives (1920 - 155) / 7 = 252 per row.
		columnWidth = gridWidth / 7;
		gridHeight = screenHeight - 155;
		rowHeight = gridHeight / 7;
		// A new adapter is built on every fill and is handed the static days list.
		calendarAdapter = new CalendarAdapter(MonthlyActivity.this,
				weekStartDay, MonthlyActivity.days, columnWidth, rowHeight,
				textSize, dayBgColorEnabled, dayBgColor, config.orientation,
				isTablet);
		calendarGrid.setAdapter(calendarAdapter);
		calendarGrid.setOnItemClickListener(this);
		registerForContextMenu(calendarGrid);
	}

	/**
	 * Configures date navigation behavior on this screen.
	 * 
	 * To implement a new control, it should be setup as a relative layout
	 * reference.
	 */
	public final void setupViews() {
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			if (SdkVersion.supportsTitle()) {
				String title = getString(R.string.app_title_short);
				setTitle(title);
			} else {
				setTitle(null);
			}
		}

		//
		// Load the background image to be used behind the calendar grid
		//
		loadBackgroundImage();

		topLabel = (TextView) findViewById(R.id.cal_top_label);
		updateTopLabel();

		bottomLabel = (TextView) findViewById(R.id.cal_bottom_label);
		if (PrefStore.isCatsEnabled()) {
			bottomLabel.setVisibility(View.VISIBLE);
			updateBottomLabel();
		}
		else {
			bottomLabel.setVisibility(View.GONE);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.cal_app_bottom);
			rl.setVisibility(View.GONE);
		}

		Button lockIcon = (Button) findViewById(R.id.cal_lock);
		if (PrefStore.isLockEnabled()) {
			lockIcon.setVisibility(View.VISIBLE);
		}

		calendarGrid = (GridView) findViewById(R.id.cal_grid);

		Button maxButton = (Button) findViewById(R.id.cal_app_maximize);
		maxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionBar actionBar = getActionBar();
				boolean fullScreen = false;
				if (actionBar != null && actionBar.isShowing()) {
					actionBar.hide();
					fullScreen = true;
				} else {
					actionBar.show();
				}

				// Persisted so that setupViews hides or shows the bar the same way on the next
				// resume.
				PrefStore.setFullScreenMode(fullScreen);
			}
		});

		Button searchButton = (Button) findViewById(R.id.cal_app_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent srchIntent = new Intent(MonthlyActivity.this,
						JTSearchActivity.class);
				startActivity(srchIntent);
			}
		});

		Button selectDate = (Button) findViewById(R.id.cal_selectMonth);
		selectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		Button selectCat = (Button) findViewById(R.id.cal_app_label);
		selectCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLabelDialog();
				updateBottomLabelOf(MonthlyActivity.this); 
			}
		});
		if (PrefStore.isCatsEnabled()) {
			selectCat.setVisibility(View.VISIBLE);
		} else {
			selectCat.setVisibility(View.GONE);
		}

		ActionBar bar = getActionBar();
		if (bar != null) {
			if (PrefStore.isFullScreenMode()) {
				bar.hide();
			} else {
				bar.show();
			}
		}

		gestureDetector = new GestureDetector(this, new FlingListener());
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch so the grid does not also handle it.
				if (MonthlyActivity.getGestureDetector(
						MonthlyActivity.this).onTouchEvent(event)) {
					// Interpret as a fling, and handle there
					return true;
				} else {
					return false;
				}
			}
		};
		calendarGrid.setOnTouchListener(touchListener);

		// Show an ad banner when there is no valid licence.
		if (!PrefStore.verifyLicense(app.getAlicBlob())) {
			AdView adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			LinearLayout footer = (LinearLayout) findViewById(R.id.cal_ad_footer);
			footer.setGravity(Gravity.CENTER_HORIZONTAL);
			footer.addView(adView);
		}
	}

	/**
	 * Shows the dialog for creating a journal or memo entry
	 */
	public void showActionDialog() {
		DialogFragment newFragment = ActionDialogFragment.newInstance();
		newFragment.show(getFragmentManager(), "act");
	}

	/**
	 * Shows date picker
	 */
	public void showDatePicker() {
		// Displays a DatePicker fragment inside a DialogFragment
		DialogFragment newFragment = DatePickerFragment.newInstance();
		newFragment.show(getFragmentManager(), "dt");
	}

	/**
	 * Shows categories picker
	 */
	public void showLabelDialog() {
		DialogFragment newFragment = LabelDialogFragment.newInstance();
		newFragment.show(getFragmentManager(), "ld");
	}

	/**
	 * Launches journal or memo creation for the selected date. Invoked from
	 * the action dialog.
	 */
	public void openJournalOrMemo(Context context, int position) {
		Intent i;

		// Any other position returns without starting anything. selectedDateId holds the date of
		// the last tapped cell.
		switch (position) {
		case 0:
			i = new Intent(context, WriteJournalActivity.class);
			break;
		case 1:
			i = new Intent(context, MemoActivity.class);
			break;
		default:
			return;
		}

		i.putExtra("ADateId", selectedDateId);
		startActivity(i);
	}

	/**
	 * Dialog offering to create a journal or a memo for the selected date.
	 */
	public static class ActionDialogFragment extends DialogFragment {
		/**
		 * Create a new instance of ActionDialogFragment.
		 */
		public static ActionDialogFragment newInstance() {

			ActionDialogFragment p = new ActionDialogFragment();
			return p;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Tell the framework to try to keep this fragment around
			// during a configuration change.
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String[] entryTypes = { "Journal", "Memo" };
			Integer[] entryIcons = { R.drawable.edit_icon,
					R.drawable.ic_menu_start_conversation };
			IconArrayAdapter arrayAdapter = new IconArrayAdapter(
					getActivity(), entryTypes, entryIcons);
			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(entryTypes, -1,
							(dialogInterface, which) -> {
								// which is the index into entryTypes, so 0 opens a journal and 1 a
								// memo. Keep this order in step with openJournalOrMemo.
								dialogInterface.dismiss();
								((MonthlyActivity) getActivity())
										.openJournalOrMemo(getActivity(), which);
							}).create();

			return dialog;
		}

		@Override
		public void onDestroyView() {
			// Without clearing the dismiss message, tearing down the view during a configuration
			// change would close the retained dialog.
			Dialog dialog = getDialog();

			// Clear the dismiss message of the retained dialog
			if ((dialog != null) && getRetainInstance())
				dialog.setDismissMessage(null);

			super.onDestroyView();
		}

		@Override
		public void onResume() {
			super.onResume();
			WindowManager.LayoutParams windowParams = this.getDialog()
					.getWindow().getAttributes();
			// The width is a fixed 400 pixels whatever the screen; the height follows the list.
			windowParams.width = 400;
			windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			windowParams.gravity = Gravity.CENTER;
			this.getDialog().getWindow().setAttributes(windowParams);
		}
	}

	/**
	 * Dialog for picking the category shown on the calendar.
	 */
	public static class LabelDialogFragment extends DialogFragment {
		/**
		 * Create a new instance of LabelDialogFragment
		 */
		public static LabelDialogFragment newInstance() {
			LabelDialogFragment label = new LabelDialogFragment();
			return label;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Tell the framework to try to keep this fragment around
			// during a configuration change.
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			((MonthlyActivity) getActivity()).loadCategories();
			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_popup_reminder)
					.setTitle(R.string.alert_dialog_label_actions)
					.setSingleChoiceItems(getCategoryLabels(), -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int position) {
									dialog.dismiss();
									((MonthlyActivity) getActivity())
											.selectCategory(getActivity(), position);
								}
							}).create();

			return dialog;
		}

		@Override
		public void onDestroyView() {
			Dialog dialog = getDialog();

			// Clear the dismiss message of the retained dialog
			if ((dialog != null) && getRetainInstance())
				dialog.setDismissMessage(null);

			super.onDestroyView();
		}
	}

	/**
	 * Dialog for picking the month shown on the calendar.
	 */
	public static class DatePickerFragment extends DialogFragment {
		/**
		 * Create a new instance of DatePickerFragment
		 */
		public static DatePickerFragment newInstance() {

			DatePickerFragment f = new DatePickerFragment();
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Tell the framework to try to keep this fragment around
			// during a configuration change.
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			((MonthlyActivity) getActivity()).loadCategories();

			Calendar calendar = DateUtil
					.parseYearMonthToCalendar(getMonthId());
			setSelectedYear(calendar.get(Calendar.YEAR));
			setSelectedMonth(calendar.get(Calendar.MONTH));
			// Only the year and month matter to the grid. Day 15 just gives the picker a valid day
			// in any month. The listener overwrites these statics once a date is picked.
			setSelectedDay(15);

			return new DatePickerDialog(getActivity(),
					((MonthlyActivity) getActivity()).dateSetListener,
					getSelectedYear(), getSelectedMonth(), getSelectedDay());
		}

		@Override
		public void onDestroyView() {
			Dialog dialog = getDialog();

			// Clear the dismiss message of the retained dialog
			if ((dialog != null) && getRetainInstance())
				dialog.setDismissMessage(null);

			super.onDestroyView();
		}
	}

	/**
	 * Datepicker listener calls this to redraw cal on selected month
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			MonthlyActivity.setSelectedYear(year);
			MonthlyActivity.setSelectedMonth(month);
			MonthlyActivity.setSelectedDay(day);

			// refreshMonth rebuilds monthId from the year and month only, so the picked day does
			// not affect the grid.
			refreshMonthOf(MonthlyActivity.this);
		}
	};

	/**
	 * On swipe or scroll this is triggered and sees if it was a long enough and
	 * fast enough swipe to trigger navigation to another month
	 */
	public class FlingListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float verticalMinDistance = 300;
			float horizontalMinDistance = 200;
			float minVelocity = 200;
			float verticalSwipe;
			float horizontalSwipe;

			// Any exception abandons the gesture without navigating.
			try {
				verticalSwipe = Math.abs(e1.getY() - e2.getY());
				// if vertical movement is greater than 300, don't even look at
				// possible horizontal swipe
				if (verticalSwipe > verticalMinDistance) {
					horizontalSwipe = Math.abs(e1.getX() - e2.getX());
					if (horizontalSwipe > horizontalMinDistance) {
						return false;
					}
				}

				// right to left swipe
				if ((e1.getX() - e2.getX() > horizontalMinDistance)
						&& (Math.abs(velocityX) > minVelocity)) {
					nextMonth();
					// false is returned even after navigating. The touch listener therefore does
					// not consume the event, and the grid still sees it.
					return false;
				}

				// left to right swipe
				else if ((e2.getX() - e1.getX() > horizontalMinDistance)
						&& (Math.abs(velocityX) > minVelocity)) {
					previousMonth();
					return false;
				}

				// bottom to top swipe
				else if ((e1.getY() - e2.getY() > 260)
						&& (Math.abs(velocityY) > minVelocity + 2000)) {
					nextMonth();
					return false;
				}

				// top to bottom swipe
				else if ((e2.getY() - e1.getY() > 260)
						&& (Math.abs(velocityY) > minVelocity + 2000)) {
					previousMonth();
					return false;
				}

			} catch (Exception e) {
			}

			return false;
		}

	}
}
