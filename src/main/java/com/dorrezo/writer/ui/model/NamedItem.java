/*
 * Gson model of an id and name pair, taken from the JSON id and name fields.
 */
package com.dorrezo.writer.ui.model;

import com.google.gson.annotations.SerializedName;

public class NamedItem {
  @SerializedName(value = "id") public String itemId;
  @SerializedName(value = "name") public String itemName;
}
