/*
 * Holds one outline entry for a book. It also builds the default set a book starts with: one entry
 * per category name and a hidden extra entry. Every new entry starts with empty classId and zero
 * synced and force values.
 */
package com.dorrezo.writer.ui.model;

import java.util.ArrayList;
import java.util.List;

public class Outline {

  /**
   * Order matters, because the entry at index i gets the id i + 1. 角色设定 gets id 1, and 故事情节 gets
   * id 4.
   */
  static final String[] CATEGORY_NAMES = new String[]{"角色设定", "背景设定", "物品设定", "故事情节"};

  public String id;

  public String bookId;

  public String userId;

  public String bookName;

  public String classId;

  public String name;

  public String content;

  public int synced;

  public int force;
  
  /**
   * Set to 1 unless changed. Only the default entry with id 00 is set to 0.
   */
  public int visible = 1;

  public Outline(String id, String bookId, String userId, String bookName, String name, String content) {
    this.id = id;
    this.bookId = bookId;
    this.userId = userId;
    this.bookName = bookName;
    // An empty string, not null, for every newly built outline.
    this.classId = "";
    this.name = name;
    this.content = content;
    this.synced = 0;
    this.force = 0;
  }

  public static List<Outline> buildDefaultOutlines(String userId, String bookId, String bookName) {
    List<Outline> items = new ArrayList<>(4);
    for (int i = 0; i < 4; ++i) {
      items.add(new Outline(String.valueOf(i + 1), bookId, userId, bookName, CATEGORY_NAMES[i], ""));
    }
    
    // Added after the four categories, so the list holds five entries: ids 1 to 4, then 00 with
    // empty name and content.
    Outline outline = new Outline("00", bookId, userId, bookName, "", "");
    outline.visible = 0;
    items.add(outline);
    return items;
  }

  @Override
  public String toString() {
    return "Outline{"
        + "id='"
        + id
        + '\''
        + ", bookId='"
        + bookId
        + '\''
        + ", userId='"
        + userId
        + '\''
        + ", bookName='"
        + bookName
        + '\''
        + ", classId='"
        + classId
        + '\''
        + ", name='"
        + name
        + '\''
        + ", content='"
        + content
        + '\''
        + ", synced="
        + synced
        + ", force="
        + force
        + ", visiable="
        + visible
        + "}";
  }
}
