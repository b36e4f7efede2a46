package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers;

/**
 * One sticker placed over an editor's picture, as StickerManager.stickers keeps it.
 */
public final class StickerItem {
    public ClgSingleFingerView view;
    public int index;

    public StickerItem(ClgSingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
