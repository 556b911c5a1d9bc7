/*
 * Declares the Entity interface with a generic Builder and Holder that take an entity type but
 * store nothing.
 */
package app.db.contract;

/**
 * database entity
 */
public interface Entity {

    public final static class Builder<T extends Entity> {

        public Builder(Holder<T> holder) {

        }

    }

    /**
     * holder of entity
     */
    public static interface Holder<T extends Entity> {

    }

}
