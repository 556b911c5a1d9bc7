/*
 * Holds a pen name string behind a plain getter and setter.
 */
package com.dorrezo.writer.api.response;

public class CheckPenNameResponse {
    private String penName;

    public String getPenName() {
        return penName;
    }

    public void setPenName(String penName) {
        this.penName = penName;
    }
}
