/* Stand-in for the Adjust attribution SDK, which is not served here: its log levels. */
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Only VERBOSE. The real enum has more levels.
     */
    VERBOSE
}
