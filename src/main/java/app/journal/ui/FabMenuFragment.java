/*
 * Inflates a floating button menu whose main button shows or hides two action buttons together.
 * Each action starts another screen, and only the journal action passes the fragment's date along.
 */
package app.journal.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltanex.ajf.R;
import com.raltanex.ajf.activities.MemoActivity;
import com.raltanex.ajf.activities.WriteJournalActivity;

/**
 * Floating button whose menu offers a new journal for the date in "ADateId" and a new reminder.
 */
public class FabMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fab_menu, container, false);
		// Arguments must be set before the view is created and must hold a String under "ADateId".
		// The value is read once and captured by the journal click handler.
		final String dateId = (String) getArguments().getSerializable("ADateId");
		final View journalButton = v.findViewById(R.id.fab_journal);
		final View reminderButton = v.findViewById(R.id.fab_reminder);

		v.findViewById(R.id.fab_main).setOnClickListener(b -> {
			// Visibility is read from the journal button only and applied to both buttons, so they
			// switch as one.
			int visibility = (journalButton.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
			journalButton.setVisibility(visibility);
			reminderButton.setVisibility(visibility);
		});
		journalButton.setOnClickListener(b -> {
			Intent i = new Intent(getActivity(), WriteJournalActivity.class);
			i.putExtra("ADateId", dateId);
			startActivity(i);
		});
		reminderButton.setOnClickListener(b -> {
			Intent i = new Intent(getActivity(), MemoActivity.class);
			// The reminder screen gets no date, only the fixed origin marker "fab".
			i.putExtra("AOriginId", "fab");
			startActivity(i);
		});
		return v;
	}
}
