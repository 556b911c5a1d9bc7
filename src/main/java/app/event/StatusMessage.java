/*
 * The constructor takes a status code and a message but stores neither.
 */
package app.event;

public class StatusMessage {

    public StatusMessage(int status, String msg) {

    }

}
