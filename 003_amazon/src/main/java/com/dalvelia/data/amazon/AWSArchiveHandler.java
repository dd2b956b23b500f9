/*
 * Handles load requests that start with the aws protocol prefix.
 */
package com.dalvelia.data.amazon;

public class AWSArchiveHandler  extends AmazonArchiveHandler {
    @Override
    protected String getProtocolName () {
        return "aws";
    }
}
