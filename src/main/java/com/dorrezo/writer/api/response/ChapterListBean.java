/*
 * One volume with its order, its chapter count and the list of ChapterResponse objects it
 * contains.
 */
package com.dorrezo.writer.api.response;

import java.util.List;

public class ChapterListBean {
    public String volId;
    public String volName;
    public String volDesc;
    public int volOrder;
    public int chaptersCount;
    public List<ChapterResponse> chapters;

}
