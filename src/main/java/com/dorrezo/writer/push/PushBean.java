/*
 * Holds one push message that Gson builds from the push JSON; it is Serializable so PushReceiver
 * can put it into an intent's extras bundle.
 */
package com.dorrezo.writer.push;

import java.io.Serializable;

public class PushBean implements Serializable {
    /**
     * Used by PushReceiver as the PendingIntent request code; it stays 0 when the JSON has no id.
     */
    public int id;
    public String title;
    public String content;
    /**
     * Compared with fixed strings in PushReceiver to choose the notification id.
     */
    public String msgtype;


    @Override
    public String toString() {
        // The id field is left out of this text.
        final StringBuilder sb = new StringBuilder("PushBean{");
        sb.append("title='").append(title).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", msgtype='").append(msgtype).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
