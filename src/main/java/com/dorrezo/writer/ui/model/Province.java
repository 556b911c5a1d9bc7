/*
 * Gson model of a province. The JSON info array becomes its list of cities as id and name pairs,
 * and toString prints that list under the label city.
 */
package com.dorrezo.writer.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Province {
  @SerializedName(value = "id") public String id;

  @SerializedName(value = "name") public String name;

  @SerializedName(value = "info") public List<NamedItem> cities;

  @Override
  public String toString() {
    return "Province{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", city=" + cities + '}';
  }
}
