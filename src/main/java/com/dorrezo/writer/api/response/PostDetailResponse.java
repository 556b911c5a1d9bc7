/*
 * One post with its text, author id, reply count, image list, and creation and update times as
 * strings.
 */
package com.dorrezo.writer.api.response;

import java.util.List;

public class PostDetailResponse {
    public String id;
    public String title;
    public String content;
    public String user_id;
    public int reply_num;
    public List<String> image;
    public String create_time;
    public String update_time;


}
