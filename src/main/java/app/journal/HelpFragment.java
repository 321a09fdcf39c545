/*
 * Shows the backup and restore help layout, and closeFragment takes it off screen by committing
 * its own removal; setUpContent adds nothing to the inflated layout.
 */
package app.journal;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltanex.ajf.R;

/** Fragment showing help for backup and restore */
public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.db_help, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpContent();
	}
	
	/** Close the fragment */
	public void closeFragment() {
		// Removing itself through its own fragment manager leaves the host activity running.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.remove(this).commit();
	}
	
	public void setUpContent() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
