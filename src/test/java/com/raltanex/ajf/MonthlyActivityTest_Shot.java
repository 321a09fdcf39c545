package com.raltanex.ajf;
// scratch (cal helper), deleted after use
import android.graphics.*; import android.view.View; import android.preference.PreferenceManager;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.*; import org.robolectric.annotation.GraphicsMode;
import app.model.*; import app.calendar.DateUtil;
import java.io.FileOutputStream;
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthlyActivityTest_Shot {
	@Test public void shot() throws Exception {
		TJApplication app = (TJApplication) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("catsPref", true).putBoolean("calWeekNumberPref", true).putBoolean("calBgColorPref", true).commit();
		String m = DateUtil.getTodayDate().substring(0, 7);
		Journal j = new Journal(m + "-10"); j.setType("j"); j.setTitle("x"); app.insertJournal(j, false);
		for (int st = 0; st < 2; st++) { Task t = new Task(); t.setType(1); t.setStatus(st); t.setDateId(m + "-10"); t.setTime("09:00"); t.setName("t" + st); app.insertTask(t, false); }
		Task t = new Task(); t.setType(0); t.setDateId(m + "-10"); t.setTime("00:00"); t.setName("Dentist"); app.insertTask(t, false);
		MonthlyActivity a = Robolectric.buildActivity(MonthlyActivity.class).setup().get();
		shot(a, "/tmp/calshot/cal.png");
		a.findViewById(R.id.fab_main).performClick();
		shot(a, "/tmp/calshot/fab.png");
		android.app.Activity p = Robolectric.buildActivity(com.raltanex.ajf.preferences.CalPreferences.class).setup().get();
		shot(p, "/tmp/calshot/prefs.png");
	}
	static void shot(android.app.Activity a, String f) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
}
