/*
 * Declares an empty ModelHolder interface with a generic Builder and Source that store nothing.
 */
package app.db.contract;

public interface ModelHolder {

    final class Builder<T extends ModelHolder> {

        public Builder(Source<T> source) {

        }

    }

    interface Source<T extends ModelHolder> {

    }
}
