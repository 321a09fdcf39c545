package com.raltanex.ajf;

import static org.robolectric.Shadows.shadowOf;
import android.os.Environment;
import android.os.Looper;
import app.journal.JournalExportFragment;
import app.model.Journal;
import com.raltanex.ajf.activities.EISelectorActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class EximScratchTest {
	@Test
	public void pdf() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EISelectorActivity act = Robolectric.setupActivity(EISelectorActivity.class);
		act.findViewById(R.id.jb_export).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JournalExportFragment ef = (JournalExportFragment) act.getFragmentManager().findFragmentByTag("fabe");
		Map<Comparable, Journal> m = new HashMap<>();
		Journal j = new Journal("2024-01-01"); j.setType("x"); j.setTitle("t"); j.setText("b"); j.setTime("10:00");
		m.put("0", j);
		try { System.out.println("main " + ef.writePdf("/tmp/exim-scratch/a.pdf", m)); } catch (Throwable e) { e.printStackTrace(); }
		Thread t = new Thread(() -> { try { System.out.println("bg " + ef.writePdf("/tmp/exim-scratch/b.pdf", m)); } catch (Throwable e) { e.printStackTrace(); } });
		t.start(); t.join();
	}
}
