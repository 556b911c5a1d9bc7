/*
 * Neither constructor stores anything, so the Wi-Fi toggle argument has no effect on the object.
 */
package app.event;

public class ToggleEvent {

    public ToggleEvent(boolean toggleWifi) {

    }

    public ToggleEvent() {

    }
}
