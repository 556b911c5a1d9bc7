/*
 * Builds one chapter upload record, turning an int action code into the one-letter syncFlag and
 * carrying the earlier update time forward.
 */
package com.dorrezo.writer.api.response;

public class SysUploadChapter {
    public String localId;
    public String bookId;
    public String chapterId;
    public String volId;
    public String chapterName;
    public String content;
    public String chapterIntro;
    public int isVip;
    public long effectedAt;
    public long updatedAt;//	拥有修改章节的时间
    public String syncFlag;//	Action: A新建,M修改,C删除,R发布,I取消发布

    /***
     * 增加syncFlag对于是否是修改状态描述
     * @param localId
     * @param bookId
     * @param chapterId
     * @param volId
     * @param chapterName
     * @param content
     * @param chapterIntro
     * @param isVip
     * @param syncFlag
     * @param oldUpdateTime
     */
    public SysUploadChapter(String localId, String bookId, String chapterId, String volId, String chapterName, String content, String chapterIntro, int isVip,int syncFlag,long oldUpdateTime) {
        this.localId = localId;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.volId = volId;
        this.chapterName = chapterName;
        this.content = content;
        this.chapterIntro = chapterIntro;
        this.isVip = isVip;
        // effectedAt always starts at 0 in this constructor, and updatedAt takes the oldUpdateTime
        // argument.
        this.effectedAt=0;
        this.updatedAt=oldUpdateTime;
        // Codes 0 and 2 both give "M"; 1 gives "A", 3 "C", 4 "R" and 5 "I", so for example 3
        // yields "C". Any other code leaves syncFlag null.
        if(syncFlag == 0){
            this.syncFlag="M";
        }else if(syncFlag == 1){
            this.syncFlag="A";
        }else if(syncFlag == 2){
            this.syncFlag="M";
        }else if(syncFlag == 3){
            this.syncFlag="C";
        }else if(syncFlag == 4){
            this.syncFlag="R";
        }else if(syncFlag == 5){ //取消发布
            this.syncFlag="I";
        }
    }
}
