/*
 * Shows the jei_help layout in the container JournalBrowseFragment manages, which adds it under
 * its own tag and calls closeFragment on dismiss.
 */
package app.journal;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltanex.ajf.R;

public class JournalHelpFragment extends Fragment {


    /**
     * Has no body, so the help screen is only the inflated layout.
     */
    public final void initHelpView() {

    }

    /**
     * Removes only this fragment and leaves the host activity running.
     */
    public void closeFragment() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHelpView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jei_help, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
