/*
 * Keeps a stack of ints in an ArrayList whose last element is the top, and push folds in a value
 * already at or just below the top instead of adding a copy.
 */
package com.vd.vshining.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stack,add and remove method are added to ArrayList,remove (swap) the duplicate
 */
public class IntStack {
    private ArrayList<Integer> items;

    public IntStack() {
        items = new ArrayList<Integer>();
    }

    /**
     * Returns -1 when empty, so a stored -1 cannot be told apart from no entry; pop behaves the
     * same way.
     */
    public int peek() {
        int size = items.size();
        if (size == 0) return -1;
        return items.get(size - 1).intValue();
    }

    public void push(int i) {
        int size = items.size();
        if (size != 0 && i == items.get(items.size() - 1)) {
            return;
        }
        // For example, with [3, 5] pushing 3 swaps them to [5, 3], so 3 moves to the top without a
        // second copy.
        if (size > 1 && i == items.get(items.size() - 2)) {
            Collections.swap(items, items.size() - 1, items.size() - 2);
            return;
        }
        items.add(i);
    }

    public int pop() {
        int size = items.size();
        if (size == 0) return -1;
        return items.remove(size - 1).intValue();
    }

    /**
     * Removes every occurrence of num, not just the top one.
     */
    public void remove(int num) {
        Iterator<Integer> iterator = items.iterator();
        while (iterator.hasNext()) {
            Integer item = iterator.next();
            if (item == null) continue;
            int value = item.intValue();
            if (value == num) {
                iterator.remove();
            }
        }
    }

    public int size() {
        return items.size();
    }
}
