/*
 * An empty class with no fields and no methods.
 */
package app.event;

public class Marker {

}
