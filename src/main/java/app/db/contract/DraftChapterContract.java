/*
 * An empty interface with no constants or methods declared.
 */
package app.db.contract;

public interface DraftChapterContract {
}
