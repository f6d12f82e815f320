/*
 * Builds drawer items on a plain Activity with the list [8] and two null arguments. It checks 13
 * rows, their titles at 0, 2 and 12, the default icon at 12, and that row 8 comes out as a
 * category without an icon. A DrawerAdapter over the items must disable row 8 but enable row 12.
 * The final loop renders every row with row 12 checked, so any row type that fails to bind throws.
 */
package com.ixrovel.music.hamburger.adapter;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerItemsBuilderTest {

    @Test
    public void everyDrawerRowHasItsTitleAndIconAndOnlyTheCategoryIsDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<DrawerItem> items = DrawerItemsBuilder.buildItems(activity, Collections.singletonList(8), null, null);

        // 13 rows here; with trending hidden, BaseActivity's drawer holds 12.
        assertEquals(13, items.size());
        assertEquals("Video folders", items.get(0).title);
        assertEquals("Trending", items.get(2).title);
        assertEquals("Language", items.get(12).title);
        assertEquals(DrawerIconIds.iconsDefault[12], items.get(12).iconRes);
        assertTrue(items.get(8).isCategory);
        assertEquals(0, items.get(8).iconRes);

        DrawerAdapter adapter = new DrawerAdapter(activity, items);
        assertFalse(adapter.isEnabled(8));
        assertTrue(adapter.isEnabled(12));
        adapter.setItemChecked(12, true);
        ListView parent = new ListView(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, parent);
        }
    }
}
