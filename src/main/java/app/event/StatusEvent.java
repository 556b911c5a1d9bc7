/*
 * The constructor takes a status code but keeps no state.
 */
package app.event;

public class StatusEvent {

    public StatusEvent(int status) {

    }

}
