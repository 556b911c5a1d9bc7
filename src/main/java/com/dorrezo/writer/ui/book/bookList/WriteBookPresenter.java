/*
 * Starts a book-list load for a user and cancels work in flight.
 */
package com.dorrezo.writer.ui.book.bookList;

public interface WriteBookPresenter {
    void cancel();

    void loadBooks(String userId);
}
