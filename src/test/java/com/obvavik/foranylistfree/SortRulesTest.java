/*
 * Checks that the comparator SorteerVinkjesNaarBeneden, when used with Collections.sort, puts
 * struck items below unstruck ones while each part keeps its sort order.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SortRulesTest
{
    /**
     * Builds a bare Item with only the three fields the comparator is expected to look at.
     */
    private static Item item(String name, int order, boolean strike)
    {
        Item item = new Item();
        item.setName(name);
        item.setSortOrder(order);
        item.setStrike(strike);
        return item;
    }

    @Test
    public void checkedItemsGoDownAndKeepTheirOrder()
    {
        List<Item> items = new ArrayList<>(Arrays.asList(item("a", 1, true), item("b", 2, false),
                item("c", 3, true), item("d", 4, false)));
        Collections.sort(items, new SorteerVinkjesNaarBeneden());
        StringBuilder names = new StringBuilder();
        for (Item i : items) names.append(i.getName());
        // Items a and c are struck, so b and d come first in their order 2 then 4, followed by a
        // and c in order 1 then 3.
        assertEquals("bdac", names.toString());
    }
}
