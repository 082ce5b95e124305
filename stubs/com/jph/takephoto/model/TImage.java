/*
 * Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: only the members that
 * ImageActivity calls, written from its calls.
 */
package com.jph.takephoto.model;

public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
