/*
 * Handles load requests that start with the medakte protocol prefix.
 */
package com.dalvelia.data.amazon;

public class MedakteArchiveHandler  extends AmazonArchiveHandler {
    @Override
    protected String getProtocolName () {
        return "medakte";
    }
}
