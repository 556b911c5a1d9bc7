/*
 * Contract for loading the outlines of a book, identified by its id and name.
 */
package com.dorrezo.writer.ui.outline;

public interface OutlineLoader {
    public void loadOutline(String bookId, String bookName);
}
