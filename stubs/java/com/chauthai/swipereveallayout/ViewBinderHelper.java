package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, not served):
 * keeps the open/closed state of recycled {@link SwipeRevealLayout} rows by item id, so a row bound
 * to an item shows that item's state.
 */
public class ViewBinderHelper {

    /** Whether opening one row closes every other open row (openOnlyOne). */
    public boolean d;

    private final Map<String, SwipeRevealLayout> layoutsById = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();

    /**
     * Binds {@code layout} to the item {@code id} (bind): the row takes the item's open state and
     * is unlocked; the caller locks it again where the item needs it.
     */
    public void a(SwipeRevealLayout layout, String id) {
        layoutsById.values().remove(layout);
        layoutsById.put(id, layout);
        layout.setStateListener(null);
        layout.setLockDrag(false);
        if (openIds.contains(id)) {
            layout.open();
        } else {
            layout.close();
        }
        layout.setStateListener((row, opened) -> onRowStateChanged(id, opened));
    }

    /** Closes the row of item {@code id} (closeLayout). */
    public void b(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layoutsById.get(id);
        if (layout != null) {
            layout.close();
        }
    }

    private void onRowStateChanged(String id, boolean opened) {
        if (!opened) {
            openIds.remove(id);
            return;
        }
        openIds.add(id);
        if (d) {
            for (String other : new HashSet<>(openIds)) {
                if (!other.equals(id)) {
                    b(other);
                }
            }
        }
    }
}
