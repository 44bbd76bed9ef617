/*
 * Holds one thumbnail resource id, fixed at construction.
 */
package com.raltania.magnifier.AppContent.Models;

public class FrameModel {

    private int thumbnail;

    public FrameModel(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getThumbnail() {
        return thumbnail;
    }
}
