/*
 * Checks that FcListAdapter's rows are FCListItem views bound to the item at the requested
 * position.
 */
package app.ui.adapters;

import static org.junit.Assert.*;

import android.view.View;

import app.journal.core.model.FcItem;

import com.raltanex.ajf.views.FCListItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcListAdapterTest {

    @Test
    public void rowIsAnFcListItemShowingItsItem() {
        FcItem first = new FcItem(), second = new FcItem();
        FcListAdapter adapter = new FcListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(first, second)));
        View row = adapter.getView(1, null, null);
        assertSame(second, ((FCListItem) row).fcItem);
        // A row passed back as convertView is reused rather than replaced, and rebinding points it
        // at the first item.
        assertSame(row, adapter.getView(0, row, null));
        assertSame(first, ((FCListItem) row).fcItem);
    }
}
