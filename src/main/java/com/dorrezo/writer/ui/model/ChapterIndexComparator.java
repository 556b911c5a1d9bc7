/*
 * Orders chapter keys by descending index, so a key with index 5 sorts before one with index 2.
 */
package com.dorrezo.writer.ui.model;

import com.dorrezo.writer.api.response.ChapterKeys;

import java.util.Comparator;

public class ChapterIndexComparator implements Comparator<ChapterKeys> {
  @Override
  public int compare(ChapterKeys left, ChapterKeys right) {
    return right.index - left.index;
  }
}
