/*
 * Callback contract that receives the list of outlines once loading finishes.
 */
package com.dorrezo.writer.ui.outline;

import com.dorrezo.writer.ui.model.Outline;

import java.util.List;

public interface OutlineLoadCallback {

    void loadDataSuccess(List<Outline> outlines);
}
