/*
 * Holds a single public, mutable string value.
 */
package app.event;

public class ValueHolder {
    public String value;
}
