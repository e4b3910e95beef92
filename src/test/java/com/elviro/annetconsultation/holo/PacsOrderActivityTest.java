/*
 * Drives the PACS order screen under Robolectric and checks one row end to end. Tapping the second
 * row opens a popup list titled for that row. Picking an entry rewrites that row's label and
 * stores the pick under the row's key in the pacs_order preferences.
 */
package com.elviro.annetconsultation.holo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.PacsOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PacsOrderActivityTest extends HoloTestSupport {

    @Test
    public void eachRowPicksATypeAndSavesIt() {
        PacsOrderActivity activity = Robolectric.buildActivity(PacsOrderActivity.class).setup().get();
        assertEquals("默认", ((TextView) activity.findViewById(R.id.tv_pacs2)).getText().toString());

        activity.findViewById(R.id.ll_pacs2).performClick();
        ListView list = latestPopup().getContentView().findViewById(R.id.lv_pacs_order);
        assertEquals("第二顺序", ((TextView) latestPopup().getContentView()
                .findViewById(R.id.tv_pacs_order_title)).getText().toString());
        // Position 2 is expected to be CT. The row view is null because performItemClick hands the
        // position and id straight to the list's item click listener.
        list.performItemClick(null, 2, 2);

        assertEquals("CT", ((TextView) activity.findViewById(R.id.tv_pacs2)).getText().toString());
        assertEquals("CT", activity.getSharedPreferences("pacs_order", Context.MODE_PRIVATE).getString("pacs2", null));
        // The first row keeps its default label, so a pick changes only the row that opened the
        // popup.
        assertEquals("默认", ((TextView) activity.findViewById(R.id.tv_pacs1)).getText().toString());
    }
}
