/*
 * Stores six menu items, all last modified at 2017-02-01 09:00:00, with a click record for some,
 * and renders each row through Adapter_Menu. For each row it checks whether the New label is
 * shown. It then gives row 1 an icon served by the back end and renders it into the view built for
 * row 0, checking that the icon becomes visible on the reused view.
 */
package com.midetro.applist.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.aplist.R;
import com.midetro.applist.TestSupport;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StMenu;
import com.midetro.applist.struct.StMenu_LastModified;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterMenuTest
{
    /** "New" without a click or with a click before lastModified, not at/after it; setting and intro never; an icon shows on a recycled row. */
    @Test
    public void newMarkFollowsClickTimeAndType() throws Exception
    {
        // Only the back end's address is needed here, for the icon URL set near the end.
        String server = TestSupport.backend().url();
        // Each case holds the module type, a click time or null for no click, and the expected
        // label. For example, "free" clicked at 23:59:59 the day before shows New, while "links"
        // clicked exactly at lastModified does not.
        String[][] cases = {
            {"timeline", null, "New"},
            {"free", "2017-01-31 23:59:59", "New"},
            {"links", "2017-02-01 09:00:00", ""},
            {"browser", "2017-03-01 00:00:00", ""},
            {"setting", null, ""},
            {"intro", "2017-01-01 00:00:00", ""}};
        List<StMenu> menus = new ArrayList<>();
        for (int ii = 0; ii < cases.length; ii++)
        {
            StMenu menu = new StMenu();
            menu.realmSet$sid(ii + 1);
            menu.realmSet$moduleType(cases[ii][0]);
            menu.realmSet$lastModified("2017-02-01 09:00:00");
            // Every row starts with an empty icon; only row 1 gets a real one later.
            menu.realmSet$icon("");
            menus.add(menu);
            if (cases[ii][1] != null)
            {
                StMenu_LastModified click = new StMenu_LastModified();
                // The click record's id equals the menu's sid (ii + 1), which is how a click is
                // matched to its menu item.
                click.realmSet$id(ii + 1);
                click.realmSet$clickTime(cases[ii][1]);
                DBManager.getInstance().add(click);
            }
        }
        DBManager.getInstance().setDataList(menus, StMenu.class);
        Adapter_Menu adapter = new Adapter_Menu(RuntimeEnvironment.getApplication(), R.layout.adapter_menu, (List<StMenu>) DBManager.getInstance().getList(StMenu.class));
        for (int ii = 0; ii < cases.length; ii++)
        {
            View row = adapter.getView(ii, null, null);
            boolean shown = row.findViewById(R.id.textView_new).getVisibility() == View.VISIBLE;
            // The module type is the failure message, so a failing assertion names its case.
            assertEquals(cases[ii][0], cases[ii][2], shown ? "New" : "");
        }
        adapter.getItem(1).realmSet$icon(server + "/images/red.png");
        // Row 0's view is passed back in as convertView, so row 1 must set its icon on a reused
        // view.
        View recycled = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.imageView).getVisibility());
    }
}
