/*
 * The value lives in a static field, so every instance from getInstance reads the same string,
 * which stays empty until set.
 */
package org.cocos2dx.javascript;

/** Holds the Adjust adid that TrackingCallback stores. */
public final class StringStore {
    private static StringStore instance;
    static String value = "";

    public static StringStore getInstance() {
        if (instance == null) {
            instance = new StringStore();
        }
        return instance;
    }

    public String getValue() {
        return value;
    }
}
