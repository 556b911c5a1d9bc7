/*
 * A subcategory id and name, listed under BookTypeBean.sub.
 */
package com.dorrezo.writer.api.response;

public class SubModel {
    public String classId;
    public String className;
}
