/*
 * Callback interface whose one method, removeBorder, takes nothing and returns nothing.
 */
package com.raltania.magnifier.AppContent.StickerView;

public interface OnTouch {
    void removeBorder();
}
