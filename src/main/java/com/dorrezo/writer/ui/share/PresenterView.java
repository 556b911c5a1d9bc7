/*
 * Lets a view be handed the presenter that drives it.
 */
package com.dorrezo.writer.ui.share;

public interface PresenterView<T> {
    void setPresenter(T presenter);
}
