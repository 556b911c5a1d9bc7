/*
 * The constructor takes a CDN flag but stores nothing from it.
 */
package app.event;

public class FlagHolder {

    public FlagHolder(boolean useCdn) {

    }

}
