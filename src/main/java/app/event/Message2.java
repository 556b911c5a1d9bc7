/*
 * The constructor takes an event string but stores nothing from it.
 */
package app.event;

public class Message2 {
    public Message2(String event) {
    }
}
