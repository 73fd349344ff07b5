/*
 * Round-trips memo lists through MemoLocallyStoredDataUtils and their entries through
 * LifeListItemBeanDaoDt. Each list is keyed by a unique time string, and the same key is the name
 * its rows carry in the item DAO, which is how findByName gets a list's entries back. A single
 * test runs the whole sequence in order, because the final save must replace rows that the first
 * save wrote.
 */
package com.zenviria.workshop.newui.home.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;
import com.zenviria.workshop.ui.fragment.data.ToDoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoLocallyStoredDataUtilsTest {

    /**
     * Unique-time keys in the format the lists use; each key is also the name the item rows point
     * back to.
     */
    private static final String SHOPPING = "2024.05.01#08.00.00";
    private static final String WORK = "2024.05.02#09.30.00";
    private static final String DRAWING = "2024.05.03#20.15.00";

    @Test
    public void storesAndReadsMemoListsWithTheirItems() {
        ToDoItem shopping = new ToDoItem(0xFF4CAF50, "购物清单", SHOPPING);
        ToDoItem work = new ToDoItem(0xFF2196F3, "工作", WORK);
        work.setIsImportant(true);
        ToDoItem drawing = new ToDoItem(0xFFFF9800, "涂鸦", DRAWING);
        drawing.setItemType(1);
        drawing.setImageUrl("/sdcard/draw/1.png");
        // Saved in this order; the read-back below checks both the importance rule and that the
        // order otherwise holds.
        MemoLocallyStoredDataUtils.INSTANCE.saveToNewOrderFile(new ArrayList<>(Arrays.asList(shopping, work, drawing)));

        LifeListItemBeanDaoDt itemDao = new LifeListItemBeanDaoDt();
        // Both rows name the shopping list's key and differ only in title and done flag.
        itemDao.insert(new LifeListItemBean(null, "牛奶", SHOPPING, true, null, false, null, null, null, null, 0, 0, null));
        itemDao.insert(new LifeListItemBean(null, "面包", SHOPPING, false, null, false, null, null, null, null, 0, 0, null));

        // The important list comes first; the others keep their saved order.
        List<String> titles = new ArrayList<>();
        for (ToDoItem item : MemoLocallyStoredDataUtils.INSTANCE.getTextData()) {
            // Only the three lists saved here are checked, so any other rows that getTextData
            // returns cannot upset the order check.
            if (Arrays.asList(SHOPPING, WORK, DRAWING).contains(item.getmUniqueTime())) {
                titles.add(item.getmTitleName());
            }
        }
        assertEquals(Arrays.asList("工作", "购物清单", "涂鸦"), titles);
        ToDoItem read = find(MemoLocallyStoredDataUtils.INSTANCE.getTextData(), SHOPPING);
        assertEquals(0xFF4CAF50, read.getmColor());
        // The identifier must survive the round trip unchanged rather than be made anew on read.
        assertEquals(shopping.getmTodoIdentifier(), read.getmTodoIdentifier());
        assertFalse(read.isImportant());

        // The drawing screen sees only the drawings.
        for (ToDoItem item : MemoLocallyStoredDataUtils.INSTANCE.getDrawData()) {
            // The drawing list has item type 1; a type-0 list leaking into getDrawData fails here.
            assertEquals(1, item.getItemType());
        }
        assertEquals("/sdcard/draw/1.png", find(MemoLocallyStoredDataUtils.INSTANCE.getDrawData(), DRAWING).getImageUrl());

        // Rows come back in insertion order: milk first and done, bread second and not done.
        List<LifeListItemBean> items = itemDao.findByName(SHOPPING);
        assertEquals(2, items.size());
        assertEquals("牛奶", items.get(0).getTitle());
        assertTrue(items.get(0).getIsDone());
        assertEquals("面包", items.get(1).getTitle());
        assertFalse(items.get(1).getIsDone());

        // Saving a new order replaces the rows of the lists it names instead of adding more.
        shopping.setIsImportant(true);
        MemoLocallyStoredDataUtils.INSTANCE.saveToNewOrderFile(new ArrayList<>(Arrays.asList(shopping)));
        int count = 0;
        // Exactly one shopping entry after the second save, now marked important, so the save
        // replaced its row instead of adding one.
        for (ToDoItem item : MemoLocallyStoredDataUtils.INSTANCE.getTextData()) {
            if (SHOPPING.equals(item.getmUniqueTime())) {
                count++;
                assertTrue(item.isImportant());
            }
        }
        assertEquals(1, count);
    }

    /**
     * Throws AssertionError when the key is missing, so a lost list fails with its key rather than
     * with a NullPointerException later.
     */
    private static ToDoItem find(List<ToDoItem> items, String uniqueTime) {
        for (ToDoItem item : items) {
            if (uniqueTime.equals(item.getmUniqueTime())) {
                return item;
            }
        }
        throw new AssertionError("no list " + uniqueTime);
    }
}
