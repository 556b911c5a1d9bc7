/*
 * A volume's id, name, description, order and chapter count, with int editable and deletable
 * flags.
 */
package com.dorrezo.writer.api.response;

public class VolumeDelResponse {
    public String volId;
    public String volName;
    public String volDesc;
    public int volOrder;
    public int chaptersCount;
    public int editable;
    public int deletable;
}
