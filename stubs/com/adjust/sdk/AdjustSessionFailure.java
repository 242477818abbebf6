/* Stand-in for the Adjust attribution SDK, which is not served here: a session that could not be tracked. */
package com.adjust.sdk;

public class AdjustSessionFailure {
    public String message;
}
