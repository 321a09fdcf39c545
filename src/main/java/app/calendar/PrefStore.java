/*
 * Holds the app's settings as static fields that the load methods fill from Android's default
 * SharedPreferences, so the rest of the app reads them through getters instead of querying storage
 * each time. loadAllPrefs is the entry point: it records the Context and runs the general,
 * category, calendar, view-journal and writing-pad loaders, then the search flag, and each loader
 * also re-fetches the default preferences itself. Colors and screen sizes bypass the fields: their
 * getters and setters go straight to storage through putPrefInt/getPrefInt, which use one private
 * file per key. Until a loader has set context, those per-key calls do nothing or return their
 * defaults.
 */
package app.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * All members are static, so every caller shares the same context, prefs and cached values.
 */
public class PrefStore {
	
	/**
	 * Set by loadAllPrefs and by each load method; the per-key helpers, uses12HourClock,
	 * getDateFormat and the lock and full-screen setters all depend on it being set first.
	 */
	public static Context context;
	/**
	 * Cache of the last getStoragePath result; it is refreshed on every call to that method, so
	 * reading the field directly can give a stale or null value.
	 */
	public static String storagePath;
	
	// Cal prefs set on load
	public static SharedPreferences prefs;
	/**
	 * Stays false until loadSearchPref runs with prefs already assigned.
	 */
	public static boolean searchJournalText;
	/**
	 * Initial values such as 18 here apply only until loadCalendarPrefs overwrites them.
	 */
	public static int calTextSize = 18;
	public static boolean calBgColorEnabled;
	/**
	 * Calendar.SUNDAY is 1, matching the "1" default that loadGeneralPrefs parses from
	 * calFirstDayWeekPref.
	 */
	public static int calFirstDayWeek = Calendar.SUNDAY;
	public static boolean calWeekNumber;
	
	// Wj prefs set on load
	public static int wjTextSize;
	public static Typeface wjTypeface;
	public static int wjTypefaceStyle;
	/**
	 * Starts at 2, but loadWjPrefs falls back to 1 when the stored string fails to parse.
	 */
	public static int wjFirstFocus = 2;
	/**
	 * isWjDisplayTypeTwo tests this for 2; loadWjPrefs uses 2 both when the key is unset and when
	 * its text fails to parse.
	 */
	public static int wjDisplayType;
	
	// Vj prefs set on load
	public static Typeface vjMemoTypeface;
	public static int vjMemoTypefaceStyle;
	public static int vjMemoTextSize;
	public static Typeface vjHeadingTypeface;
	public static int vjHeadingTypefaceStyle;
	public static int vjHeadingTextSize;
	public static Typeface vjBodyTypeface;
	public static int vjBodyTypefaceStyle;
	public static int vjBodyTextSize;
	
	// Cat prefs set on load
	public static boolean catsEnabled;
	public static boolean catDefaultSet;
	/**
	 * Restored by loadCatPrefs from catDefaultPref in the default preferences, the same place
	 * setCatDefault writes.
	 */
	public static String catDefault = "Personal";
	/**
	 * None of the load methods restore catSelected, so it holds this initializer until
	 * setCatSelected runs; the catSelectedPref value that method stores is not read back by this
	 * class.
	 */
	public static String catSelected = "All Journals";
	
	// General Prefs set on load
	public static boolean fullScreenMode;
	public static boolean lockEnabled;
	public static boolean showJournalTime;
	/**
	 * loadGeneralPrefs sets this to false when showJournalYearPref is unset, so the true
	 * initializer only lasts until that load.
	 */
	public static boolean showJournalYear = true;
	public static boolean showJournalLines = true;
	public static boolean showFullJournal = false;
	/**
	 * Kept within 1 to 500 by loadMaxNumber, which substitutes 60 for anything outside that range.
	 */
	public static int maxNumber = 60;
	
	// Screen width and height
	// Normal mode
	public static void setScreenWidth(int screenWidth) {putPrefInt("screenWidthPref", screenWidth);}
	// Dialog mode
	public static int getScreenWidthD() {return getPrefInt("screenWidthPrefD", 0);}
	/**
	 * getScreenWidthD returns 0 until this has stored a value, and also while context is null.
	 */
	public static void setScreenWidthD(int screenWidth) {putPrefInt("screenWidthPrefD", screenWidth);}
	// Landscape mode
	public static void setScreenWidthL(int screenWidth) {putPrefInt("screenWidthPrefL", screenWidth);}
	// Dialog Landscape mode
	public static int getScreenWidthDL() {return getPrefInt("screenWidthPrefDL", 0);}
	public static void setScreenWidthDL(int screenWidth) {putPrefInt("screenWidthPrefDL", screenWidth);}
	// Normal mode
	public static void setScreenHeight(int screenHeight) {putPrefInt("screenHeightPref", screenHeight);}
	// Dialog mode
	public static void setScreenHeightD(int screenHeight) {putPrefInt("screenHeightPrefD", screenHeight);}
	// Landscape mode
	public static void setScreenHeightL(int screenHeight) {putPrefInt("screenHeightPrefL", screenHeight);}
	// Dialog Landscape mode
	public static void setScreenHeightDL(int screenHeight) {putPrefInt("screenHeightPrefDL", screenHeight);}
	// Xlarge Screen
	public static void setScreenXLarge(boolean screenXLarge) {putPrefBoolean("screenXLargePref", screenXLarge);}
	
	// Search Journal Text bool
	public static boolean isSearchJournalText() {return searchJournalText;}
	
	// Journal Display Time bool
	public static boolean isShowJournalTime() {return showJournalTime;}
	
	// Journal Display Year bool
	public static boolean isShowJournalYear() {return showJournalYear;}
	
	// Journal Display line bool
	public static boolean isShowJournalLines() {return showJournalLines;}
	
	// Journal Display Full Journal on open bool
	public static boolean isShowFullJournal() {return showFullJournal;}
	
	// Calendar Text Size
	public static int getCalTextSize() {return calTextSize;}
	
	// Cal Day Bg Colors
	// Regular days
	public static int getCalDayBgColor() {return getPrefInt("calDayBgColorPref", -32);}
	/**
	 * Colors are stored as packed ARGB ints in a private file named after the key;
	 * getCalDayBgColor returns its default until this is called.
	 */
	public static void setCalDayBgColor(int bgColor) {putPrefInt("calDayBgColorPref", bgColor);}
	// Day 7
	public static int getCal7BgColor() {return getPrefInt("cal7BgColorPref", Color.WHITE);}
	public static void setCal7BgColor(int bgColor) {putPrefInt("cal7BgColorPref", bgColor);}
	
	// Cal day bg color enabled bool
	public static boolean isCalBgColorEnabled() {return calBgColorEnabled;}
	
	// Cal Week Number enabled
	public static boolean isCalWeekNumber() {return calWeekNumber;}
	
	public static int getCalFirstDayWeek() {return calFirstDayWeek;}
	
	// Cover Screen Background
	public static int getCoverBg() {return getPrefInt("coverBgPref", -15365633);}
	public static void setCoverBg(int bgColor) {putPrefInt("coverBgPref", bgColor);}
	
	// Reminders List View
	public static int getRemindersBgColor() {return getPrefInt("remindersBgColorPref", -3150);}
	/**
	 * Each reminders color lives in its own per-key file, so setting the background leaves the
	 * text and title colors at their defaults until they are set separately.
	 */
	public static void setRemindersBgColor(int bgColor) {putPrefInt("remindersBgColorPref", bgColor);}
	public static int getRemindersTextColor() {return getPrefInt("remindersTextColorPref", Color.BLACK);}
	public static void setRemindersTextColor(int textColor) {putPrefInt("remindersTextColorPref", textColor);}
	public static int getRemindersTitleBgColor() {return getPrefInt("remindersTitleBgColorPref", -994402);}
	public static void setRemindersTitleBgColor(int bgColor) {putPrefInt("remindersTitleBgColorPref", bgColor);}
	public static int getRemindersTitleTextColor() {return getPrefInt("remindersTitleTextColorPref", Color.BLACK);}
	public static void setRemindersTitleTextColor(int textColor) {putPrefInt("remindersTitleTextColorPref", textColor);}
	
	// Wj line color
	public static int getWjLineColor() {return getPrefInt("wjLineColorPref", -16856);}
	public static void setWjLineColor(int lineColor) {putPrefInt("wjLineColorPref", lineColor);}
	
	// Writing pad text size
	public static int getWjTextSize() {return wjTextSize;}
	
	// Writing pad first tab focus
	public static int getWjFirstFocus() {return wjFirstFocus;}
	
	// Writing display type
	public static int getWjDisplayType() {return wjDisplayType;}
	/**
	 * True only for display type 2; an unparsable stored value also ends here because loadWjPrefs
	 * falls back to 2.
	 */
	public static boolean isWjDisplayTypeTwo() {return (wjDisplayType == 2);}
	
	// Writing pad typeface
	public static Typeface getWjTypeface() {return wjTypeface;}
	
	// Writing pad typeface style
	public static int getWjTypefaceStyle() {return wjTypefaceStyle;}

	
	// View Journal Memo Typeface
	public static Typeface getVjMemoTypeface() {return vjMemoTypeface;}
	// View Journal Memo Typeface Style
	public static int getVjMemoTypefaceStyle() {return vjMemoTypefaceStyle;}
	// View Journal Memo Text Size
	public static int getVjMemoTextSize() {return vjMemoTextSize;}
	// View Journal Memo BG Color
	public static int getVjMemoBgColor() {return getPrefInt("vjMemoBgColorPref", -39);}
	/**
	 * Writes to a private file named vjMemoBgColorPref, not the default preferences that
	 * loadVjPrefs reads, so memo colors are never cached in fields.
	 */
	public static void setVjMemoBgColor(int bgColor) {putPrefInt("vjMemoBgColorPref", bgColor);}
	public static int getVjMemoTfColor() {return getPrefInt("vjMemoTfColorPref", Color.BLACK);}
	public static void setVjMemoTfColor(int tfColor) {putPrefInt("vjMemoTfColorPref", tfColor);}
	
	// View Journal Task bgcolor
	public static int getVjTaskBgColor() {return getPrefInt("vjTaskBgColorPref", Color.WHITE);}
	public static void setVjTaskBgColor(int bgColor) {putPrefInt("vjTaskBgColorPref", bgColor);}
	
	// View Journal Heading Typeface
	public static Typeface getVjHeadingTypeface() {return vjHeadingTypeface;}
	// View Journal Heading Typeface Style
	public static int getVjHeadingTypefaceStyle() {return vjHeadingTypefaceStyle;}
	// View Journal Heading Text Size
	public static int getVjHeadingTextSize() {return vjHeadingTextSize;}
	// View Journal Heading BG Color
	public static int getVjHeadingBgColor() {return getPrefInt("vjHeadingBgColorPref", -21);}
	public static void setVjHeadingBgColor(int bgColor) {putPrefInt("vjHeadingBgColorPref", bgColor);}
	public static int getVjHeadingTfColor() {return getPrefInt("vjHeadingTfColorPref", Color.BLACK);}
	public static void setVjHeadingTfColor(int tfColor) {putPrefInt("vjHeadingTfColorPref", tfColor);}
	
	// View Journal Body Typeface
	public static Typeface getVjBodyTypeface() {return vjBodyTypeface;}
	// View Journal Body Typeface Style
	public static int getVjBodyTypefaceStyle() {return vjBodyTypefaceStyle;}
	// View Journal Body Text Size
	public static int getVjBodyTextSize() {return vjBodyTextSize;}
	// View Journal Body BG Color
	public static int getVjBodyBgColor() {return getPrefInt("vjBodyBgColorPref", Color.WHITE);}
	/**
	 * Body colors use the same per-key storage as the memo and heading colors; getVjBodyBgColor
	 * returns Color.WHITE until this is called.
	 */
	public static void setVjBodyBgColor(int bgColor) {putPrefInt("vjBodyBgColorPref", bgColor);}
	public static int getVjBodyTfColor() {return getPrefInt("vjBodyTfColorPref", Color.BLACK);}
	public static void setVjBodyTfColor(int tfColor) {putPrefInt("vjBodyTfColorPref", tfColor);}
	
	// Maximum number
	public static int getMaxNumber() {return maxNumber;}
	
	// System Time - Is 12 Hour Clock?
	
	public static boolean uses12HourClock() {
		// Any failure, including a null context or a missing TIME_12_24 setting (a null strClock
		// makes equals throw), lands in the empty catch and yields false.
		try {
			String strClock = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
			// Only the exact string "12" counts; "24" or any other value falls through to false.
			if(strClock.equals("12")) {
				return true;
			}
		} catch(Exception e) {
			
		}
		return false;
	}
	
	// Lock Protection
	public static boolean isLockEnabled() {return lockEnabled;}
	/**
	 * Updates the cached field first, then persists to lockEnablePref in the default preferences,
	 * the key loadGeneralPrefs reads on the next load; commit writes synchronously.
	 */
	public static void setLockEnabled(boolean isEnabled) {
		lockEnabled = isEnabled;
		// Reassigns the shared prefs field as a side effect.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("lockEnablePref", isEnabled);
			editor.commit();
		}
	}
	
	// Full Screen Mode
	public static boolean isFullScreenMode() {return fullScreenMode;}
	/**
	 * Same pattern as setLockEnabled, persisting to fullScreenModePref, which loadGeneralPrefs
	 * reads back.
	 */
	public static void setFullScreenMode(boolean isEnabled) {
		fullScreenMode = isEnabled;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("fullScreenModePref", isEnabled);
			editor.commit();
		}
	}
	
	// catsEnabled Value
	public static boolean isCatsEnabled() {return catsEnabled;}

	// CatDefaultSet Value
	public static boolean isCatDefaultSet() {return catDefaultSet;}
	
	// catDefault Value
	public static String getCatDefault() {return catDefault;}
	/**
	 * Persists before updating the field, so if putPrefString throws, catDefault keeps its old
	 * value; the write goes to the default preferences, unlike the per-key int helpers.
	 */
	public static void setCatDefault(String cat) {
		putPrefString("catDefaultPref", cat);
		catDefault = cat;
	}
	
	// catSelected Value
	public static String getCatSelected() {return catSelected;}
	public static void setCatSelected(String cat) {
		putPrefString("catSelectedPref", cat);
		catSelected = cat;
	}
	
	/**
	 * Succeeds only when ProtectedValue, given the data, yields non-null bytes and a value equal
	 * to the fixed constant; on success it calls setLicensed(true), and the result is returned
	 * either way.
	 */
	public static boolean verifyLicense(byte[] data) {
		boolean verified = false;
		ProtectedValue pv = new ProtectedValue(null);
		pv.setBytes(data);
		byte[] b = pv.getBytes();
		if(b != null && pv.getValue() == 33923392) {
			verified = true;
		}
		
		if(verified) {
			setLicensed(true);
		}
		
		return verified;
	}
	
	
	public static void setLicensed(boolean isLicensed) {
	}
	
		
	/**
	 * Builds a pattern from the device's date order, joining fields with "/". Example: order
	 * {'d','M','y'} gives "d/M/yyyy" and {'y','M','d'} gives "yyyy/M/d". The "yyyy-MM-dd" starting
	 * value is returned only when something throws, such as a null context or an order array
	 * shorter than three.
	 */
	public static String getDateFormat() {
		String dateFormat = "yyyy-MM-dd";
		try {
			char[] formatOrder = android.text.format.DateFormat.getDateFormatOrder(context);
			StringBuilder sb = new StringBuilder();
			if(formatOrder != null) {
				// Reads exactly the first three entries; a character other than M, d or y adds
				// nothing, not even a separator.
				for(int i = 0; i < 3; i++) {
					if(formatOrder[i] == 'M') {
						if(sb.length() > 0) { sb.append("/"); }
						sb.append("M");
					} else if(formatOrder[i] == 'd') {
						if(sb.length() > 0) { sb.append("/"); }
						sb.append("d");
					} else if(formatOrder[i] == 'y') {
						if(sb.length() > 0) { sb.append("/"); }
						sb.append("yyyy");
					}
				}
			}
			dateFormat = sb.toString();
		} catch(Exception e) {
			
		}
		return dateFormat;
	} 
	
	/**
	 * Asks JournalFiles on every call and uses "/sdcard" when it reports the path empty; the
	 * result is also stored in storagePath.
	 */
	public static String getStoragePath() {
		storagePath = JournalFiles.getExternalStoragePath();
		if(JournalFiles.isEmpty(storagePath)) {
			storagePath = "/sdcard";
		}
		return storagePath;
	}
	
	
	/**
	 * Does nothing while prefs is null, leaving searchJournalText at false or its previous value;
	 * loadAllPrefs calls it last, after prefs is assigned.
	 */
	public static void loadSearchPref() {
		if(prefs != null) {
			searchJournalText = prefs.getBoolean("searchOnJournalTextPref", false);
		}
	}
	
	/**
	 * Sets context and prefs before any loader runs, so helpers that read the prefs field
	 * directly, loadMaxNumber and loadSearchPref, find it ready.
	 */
	public static void loadAllPrefs(Context context) {
		PrefStore.context = context;
		// Get Prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		loadGeneralPrefs(context);
		loadCatPrefs(context);
		loadCalendarPrefs(context);

		loadVjPrefs(context);
		loadWjPrefs(context);
		
		loadSearchPref();
	}
	
	/**
	 * Reads the general flags from the default preferences and finishes with loadHoursPrefs. Each
	 * boolean flag is false when unset except showJournalLinesPref, which defaults to true.
	 */
	public static void loadGeneralPrefs(Context context) {
		PrefStore.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String coverTfString = prefs.getString("coverTfPref", "Typeface.SERIF");
		coverTfString = resolveFontName(coverTfString);
		// The cover typeface is created but not kept
		if(coverTfString != null && coverTfString.endsWith(".TTF")) {
			Typeface.createFromAsset(context.getAssets(), coverTfString);
		} else {
			Typeface.create(coverTfString, Typeface.NORMAL);
		}
		
		try {
			Integer.valueOf(prefs.getString("periodDaysPref", "30"));
		} catch(Exception e) {
			
		}
		
		// Must run after prefs is assigned above, because loadMaxNumber reads the field itself
		// instead of fetching preferences.
		loadMaxNumber();
		
		if(prefs.getBoolean("lockEnablePref", false)) {
			lockEnabled = true;
		} else {
			lockEnabled = false;
		}
		
		if(prefs.getBoolean("fullScreenModePref", false)) {
			fullScreenMode = true;
		} else {
			fullScreenMode = false;
		}
		
		try {
			// Stored as a string; the default "1" parses to 1, which is Calendar.SUNDAY, and
			// non-numeric text falls back to that same value.
			calFirstDayWeek = Integer.valueOf(prefs.getString("calFirstDayWeekPref", "1"));
		} catch(Exception e) {
			calFirstDayWeek = Calendar.SUNDAY;
		}
		
		if(prefs.getBoolean("showJournalTimePref", false)) {
			showJournalTime = true;
		} else {
			showJournalTime = false;
		}
		
		if(prefs.getBoolean("showJournalYearPref", false)) {
			showJournalYear = true;
		} else {
			showJournalYear = false;
		}
		
		if(prefs.getBoolean("showJournalLinesPref", true)) {
			showJournalLines = true;
		} else {
			showJournalLines = false;
		}
		
		if(prefs.getBoolean("showFullJournalPref", false)) {
			showFullJournal = true;
		} else {
			showFullJournal = false;
		}
		
		// Read but not kept
		prefs.getBoolean("showReminderListPref", false);
		prefs.getBoolean("showTaskPref", false);
		prefs.getBoolean("showTaskTimePref", false);
		prefs.getBoolean("hideDoneTasksPref", false);
		
		loadHoursPrefs(context);
	}
	
	/**
	 * Only reads the two hours keys and stores nothing, so its lasting effect is reassigning
	 * context and prefs.
	 */
	public static void loadHoursPrefs(Context context) {
		PrefStore.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read but not kept
		prefs.getString("nsHoursStartPref", "Disabled");
		prefs.getString("nsHoursEndPref", "20:00");
	}
	
	/**
	 * Parses numMaxPref, default "200". Example: "200" stays 200; "0" or "600" become 60; "abc"
	 * throws NumberFormatException and also becomes 60. A null prefs ends in the catch as well.
	 */
	public static void loadMaxNumber() {
		try {
			maxNumber = Integer.valueOf(prefs.getString("numMaxPref", "200"));
			if(maxNumber < 1 || maxNumber > 500) {
				maxNumber = 60;
			}
		} catch(Exception e) {
			maxNumber = 60;
		}
	}
	
	/**
	 * Only catDefault is restored as a string here; catsEnabled and catDefaultSet mirror their
	 * booleans, false when unset.
	 */
	public static void loadCatPrefs(Context context) {
		PrefStore.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs.getBoolean("catsPref", false)) {
			catsEnabled = true;
		} else {
			catsEnabled = false;
		}
		if(prefs.getBoolean("catDefaultSetPref", false)) {
			catDefaultSet = true;
		} else {
			catDefaultSet = false;
		}
		catDefault = prefs.getString("catDefaultPref", "Personal");
	}
	
	/**
	 * Resolves the font name, then loads a name ending in .TTF from the app's assets and passes
	 * anything else to Typeface.create; the suffix test is case-sensitive, so a lower-case .ttf
	 * name goes to Typeface.create.
	 */
	public static void loadWjPrefs(Context context) {
		PrefStore.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String tfString = prefs.getString("wjTfPref", "Typeface.DEFAULT");
		tfString = resolveFontName(tfString);
		// Parses a fixed literal, so the writing-pad style is Typeface.NORMAL on every load
		// whatever is stored.
		wjTypefaceStyle = parseTypefaceStyle("Typeface.NORMAL");
		if(tfString != null && tfString.endsWith(".TTF")) {
			wjTypeface = Typeface.createFromAsset(context.getAssets(), tfString);
		} else {
			wjTypeface = Typeface.create(tfString, Typeface.NORMAL);
		}

		try {
			// The "20" default applies when the key is unset; 24 is used only when the stored text
			// is not a number.
			wjTextSize = Integer.valueOf(prefs.getString("wjTSPref", "20"));
		} catch(Exception e) {
			wjTextSize = 24;
		}

		try {
			wjFirstFocus = Integer.valueOf(prefs.getString("wjFirstFocusPref", "2"));
		} catch(Exception e) {
			wjFirstFocus = 1;
		}
		
		try {
			wjDisplayType = Integer.valueOf(prefs.getString("wjDTPref", "2"));
		} catch(Exception e) {
			wjDisplayType = 2;
		}
		
		// Read but not kept
		prefs.getBoolean("wjASPref", false);
		prefs.getString("wjASIntervalPref", "5");
	}

	/**
	 * Repeats the same steps for memo, heading and body: resolve the font, parse its style, build
	 * the typeface, parse the text size. Styles are kept in separate fields and each typeface is
	 * built with Typeface.NORMAL; memo and heading default to bold style, body to normal.
	 */
	public static void loadVjPrefs(Context context) {
		PrefStore.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String memoTfString = prefs.getString("vjMemoTfPref", "Typeface.DEFAULT");
		memoTfString = resolveFontName(memoTfString);
		vjMemoTypefaceStyle = parseTypefaceStyle(prefs.getString("vjMemoTfSPref", "Typeface.BOLD"));
		if(memoTfString != null && memoTfString.endsWith(".TTF")) {
			vjMemoTypeface = Typeface.createFromAsset(context.getAssets(), memoTfString);
		} else {
			vjMemoTypeface = Typeface.create(memoTfString, Typeface.NORMAL);
		}
		try {
			// Unset gives 16; unparsable text gives 18.
			vjMemoTextSize = Integer.valueOf(prefs.getString("vjMemoTSPref", "16"));
		} catch(Exception e) {
			vjMemoTextSize = 18;
		}
		
		String headingTfString = prefs.getString("vjHeadingTfPref", "Typeface.DEFAULT");
		headingTfString = resolveFontName(headingTfString);
		vjHeadingTypefaceStyle = parseTypefaceStyle(prefs.getString("vjHeadingTfSPref", "Typeface.BOLD"));
		if(headingTfString != null && headingTfString.endsWith(".TTF")) {
			vjHeadingTypeface = Typeface.createFromAsset(context.getAssets(), headingTfString);
		} else {
			vjHeadingTypeface = Typeface.create(headingTfString, Typeface.NORMAL);
		}
		try {
			// Unset gives 16; unparsable text gives 20.
			vjHeadingTextSize = Integer.valueOf(prefs.getString("vjHeadingTSPref", "16"));
		} catch(Exception e) {
			vjHeadingTextSize = 20;
		}
		
		String bodyTfString = prefs.getString("vjBodyTfPref", "Typeface.DEFAULT");
		bodyTfString = resolveFontName(bodyTfString);
		vjBodyTypefaceStyle = parseTypefaceStyle(prefs.getString("vjBodyTfSPref", "Typeface.NORMAL"));
		if(bodyTfString != null && bodyTfString.endsWith(".TTF")) {
			vjBodyTypeface = Typeface.createFromAsset(context.getAssets(), bodyTfString);
		} else {
			vjBodyTypeface = Typeface.create(bodyTfString, Typeface.NORMAL);
		}
		try {
			vjBodyTextSize = Integer.valueOf(prefs.getString("vjBodyTSPref", "16"));
		} catch(Exception e) {
			vjBodyTextSize = 18;
		}
	}
	
	/**
	 * calTsPref gives 18 both when unset and when unparsable; the two booleans default to false.
	 */
	public static void loadCalendarPrefs(Context context) {
		PrefStore.context = context;
		// Get Prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		try {
			calTextSize = Integer.valueOf(prefs.getString("calTsPref", "18"));
		} catch(Exception e) {
			calTextSize = 18;
		}
		
		// Cal Day Bg Color
		calBgColorEnabled = prefs.getBoolean("calBgColorPref", false);
		calWeekNumber = prefs.getBoolean("calWeekNumberPref", false);
	}
	
	/**
	 * Each key gets its own private preferences file named after the key (MODE_PRIVATE), not the default
	 * file, so getPrefInt must read from the same place. Silently does nothing while context is
	 * null.
	 */
	public static void putPrefInt(String key, int value) {
		if(context != null) {
			SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Reads the same per-key file putPrefInt writes. Returns defaultValue while context is null or
	 * the key is unset, so getScreenWidthD() gives 0 before any width is stored.
	 */
	public static int getPrefInt(String key, int defaultValue) {
		int prefInt = defaultValue;
		if(context != null) {
			SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			prefInt = prefs.getInt(key, defaultValue);
		}
		return prefInt;
	}
	
	/**
	 * Unlike the int and boolean helpers, writes into the default preferences, so the load methods
	 * see these values; it also reassigns the shared prefs field.
	 */
	public static void putPrefString(String key, String value) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Uses a per-key private file like putPrefInt, so a reader must open the file named after the
	 * key rather than the default preferences.
	 */
	public static void putPrefBoolean(String key, boolean value) {
		if(context != null) {
			SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Maps the four exact constant names to Typeface styles; null, an unknown name or a different
	 * letter case gives Typeface.NORMAL.
	 */
	public static int parseTypefaceStyle(String styleString) {
		int typefaceStyle = Typeface.NORMAL;
		if(styleString != null) {
			if(styleString.equals("Typeface.NORMAL")) {
				typefaceStyle = Typeface.NORMAL;
			} else if(styleString.equals("Typeface.ITALIC")) {
				typefaceStyle = Typeface.ITALIC;
			} else if(styleString.equals("Typeface.BOLD")) {
				typefaceStyle = Typeface.BOLD;
			} else if(styleString.equals("Typeface.BOLD_ITALIC")) {
				typefaceStyle = Typeface.BOLD_ITALIC;
			}
		}
		return typefaceStyle;
	}
	
	// Fonts that are no longer available fall back to the default typeface
	public static String resolveFontName(String fontName) {
		// A null name also maps to "Typeface.DEFAULT", so callers never get null back and their
		// null checks before endsWith always pass.
		String resolvedName = "Typeface.DEFAULT";
		if(fontName != null && !fontName.equals("sunm.TTF") && !fontName.equals("droidserif_regular.TTF")) {
			resolvedName = fontName;
		}
		return resolvedName;
	}
}
