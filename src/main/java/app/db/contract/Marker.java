/*
 * Declares Marker, an empty interface with no methods or constants.
 */
package app.db.contract;

public interface Marker {
}
