/*
 * Pairs an integer code with a payload object; EventBus wraps every posted object in one so
 * observers can filter by code.
 */
package app.event;

public class Event {
    private int code;
    private Object payload;

    public Event() {
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }

    public Event(int code, Object paylod) {
        this.code = code;
        this.payload = paylod;
    }

}
