/*
 * Part of the SwipeRevealLayout replacement: remembers which rows are open by id, so a recycled
 * row shows the state of the item it now holds.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {

    private final Map<String, Boolean> mOpened = new HashMap<>();
    private final Map<SwipeRevealLayout, String> mLayouts = new HashMap<>();

    public void bind(SwipeRevealLayout layout, String id) {
        String old = mLayouts.put(layout, id);
        if (old != null && !old.equals(id)) mOpened.put(old, layout.isOpened());
        if (Boolean.TRUE.equals(mOpened.get(id))) layout.open(false);
        else layout.close(false);
    }
}
