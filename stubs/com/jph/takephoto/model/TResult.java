/*
 * Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: only the members that
 * ImageActivity calls, written from its calls.
 */
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
