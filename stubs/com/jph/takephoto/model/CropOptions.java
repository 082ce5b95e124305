/*
 * Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: only the members that
 * ImageActivity calls, written from its calls.
 */
package com.jph.takephoto.model;

import java.io.Serializable;

/** withOwnCrop false: the system's crop app crops. */
public class CropOptions implements Serializable {
    private boolean withOwnCrop;

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
