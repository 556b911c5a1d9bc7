package com.dorrezo.writer.ui.widget;

/**
 * Tells ItemRecycler which item indexes keep their views.
 */
public interface RecycleFilter {
    boolean shouldKeep(int index);
}
