/* Stand-in for the Adjust attribution SDK, which is not served here: a tracked session. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String adid;
}
