/*
 * Holds one volume's id, name, description, order, chapter count, and edit and delete flags; it is
 * built either empty or from a full argument list.
 */
package com.dorrezo.writer.api.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class VolumeResponse {
    public String volId;
    public String volName;
    public String volDesc;
    public int volOrder;
    public int chaptersCount;
    public int isEditable;
    public int isDeletable;
    /**
     * Leaves every field at its default: null strings and zero ints.
     */
    public VolumeResponse() {
    }

    /**
     * Copies volId, name, description, order, chapter count and both flags into the public fields.
     */
    public VolumeResponse(@NonNull String volId, @Nullable String localID,@Nullable String serverID, @Nullable String volName, @Nullable String volDesc, @Nullable int volOrder, @Nullable int chaptersCount,@Nullable  int isEditable,@Nullable int isDeletable) {
        this.volId = volId;
        this.volName = volName;
        this.volDesc = volDesc;
        this.volOrder = volOrder;
        this.chaptersCount = chaptersCount;
        this.isEditable = isEditable;
        this.isDeletable = isDeletable;
    }
    /**
     * Prints all seven fields on one line.
     */
    @Override
    public String toString() {
        return "VolumeResponse{" +
                "volId='" + volId + '\'' +
                ", volName='" + volName + '\'' +
                ", volDesc='" + volDesc + '\'' +
                ", volOrder=" + volOrder +
                ", chaptersCount=" + chaptersCount +
                ", isEditable=" + isEditable +
                ", isDeletable=" + isDeletable +
                '}';
    }
}
