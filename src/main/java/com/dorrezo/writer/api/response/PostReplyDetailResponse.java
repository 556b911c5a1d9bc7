/*
 * One reply to a post, holding its own content and images plus the id, author and content of the
 * referenced item in the ref_ fields.
 */
package com.dorrezo.writer.api.response;

import java.util.List;

public class PostReplyDetailResponse {
    public String id;
    public String content;
    public String user_id;
    public int reply_num;
    public String post_id;
    public String ref_id;
    public String ref_user_id;
    public String ref_content;
    public List<String> image;
    public String create_time;
    public String update_time;
}
