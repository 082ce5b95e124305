/*
 * Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: only the members that
 * ImageActivity calls, written from its calls.
 */
package com.jph.takephoto.compress;

import java.io.Serializable;

/** How a picked picture is compressed: its longer side at most maxPixel. */
public class CompressConfig implements Serializable {
    /**
     * Left unset, it stays 0 here, whereas TakePhoto's builder defaults it to 1200.
     */
    private int maxPixel;

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
