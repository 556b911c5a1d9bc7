/*
 * One book category with its id, its name and a list of SubModel subcategories.
 */
package com.dorrezo.writer.api.response;

import java.util.List;

public class BookTypeBean {
    public String classId;
    public String className;
    public List<SubModel> sub;
}
