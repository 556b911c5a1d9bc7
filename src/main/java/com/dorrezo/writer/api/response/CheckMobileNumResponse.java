/*
 * Holds one int, registered, which is read and written through a getter and setter.
 */
package com.dorrezo.writer.api.response;

public class CheckMobileNumResponse {
    private int registered;

    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }
}
