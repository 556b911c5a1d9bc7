/*
 * Keeps one on/off flag in a process-wide singleton, stored as the string "1" or "0" under key 0
 * of a SparseArray. isEnabled parses the stored value and treats a missing value as off.
 */
package app.editor;

import android.util.SparseArray;

public class FlagStore {
    private static FlagStore instance = new FlagStore();
    SparseArray<Object> values = new SparseArray<>();

    private FlagStore() {
    }

    public static FlagStore getInstance() {
        if (instance == null) {
            synchronized (FlagStore.class) {
                if (instance == null) {
                    instance = new FlagStore();
                }
            }
        }
        return instance;
    }


    public boolean isEnabled() {
        int flag = 0;
        if (values.get(0) != null) {
            String value = values.get(0).toString();
            // Any entry at key 0 whose text is not an integer makes parseInt throw
            // NumberFormatException. The values field is package-visible, so other code in the
            // package can put such an entry.
            flag = Integer.parseInt(value);
        }
        return flag == 1;
    }

    public void disable() {
        values.put(0, "0");
    }

    public void enable() {
        values.put(0, "1");
    }
}
