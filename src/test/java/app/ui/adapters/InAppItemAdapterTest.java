/*
 * Checks how InAppItemAdapter turns a purchase cursor into rows. Items keep their productId, and
 * each row shows the name, a state label and the purchase time in the system's 12/24-hour format.
 */
package app.ui.adapters;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.MatrixCursor;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.calendar.PrefStore;

import com.raltanex.ajf.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppItemAdapterTest {

    @Test
    public void rowShowsNameStateAndTimeFromCursor() {
        Application app = RuntimeEnvironment.getApplication();
        PrefStore.context = app;
        // In 12-hour mode 14:30 reads as 2:30PM, the ending the last assertion expects.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 14, 30);
        MatrixCursor cursor = new MatrixCursor(new String[] {"productId", "name", "state", "payload", "date"});
        cursor.addRow(new Object[] {"sku_a", "No ads", 0, "", c.getTimeInMillis()});
        // State 9 matches no known code, so row 1 exercises the fallback label.
        cursor.addRow(new Object[] {"sku_b", "Themes", 9, "", c.getTimeInMillis()});

        InAppItemAdapter adapter = new InAppItemAdapter(app, cursor);
        // The cursor is already closed when the constructor returns, so getItem and getView must
        // work from rows copied out of it.
        assertTrue(cursor.isClosed());
        assertEquals("sku_b", adapter.getItem(1).productId);
        View row = adapter.getView(1, null, null);
        assertEquals("Themes", ((TextView) row.findViewById(R.id.ia_item_name)).getText().toString());
        // an unknown state code reads as not paid
        assertEquals("CANCELED", ((TextView) row.findViewById(R.id.ia_item_state)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.ia_item_pdate)).getText().toString().endsWith(" 2:30PM"));
    }
}
