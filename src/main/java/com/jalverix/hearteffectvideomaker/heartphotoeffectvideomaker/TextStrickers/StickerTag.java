package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers;

/**
 * The tag an editor sets on each sticker view: its position in StickerManager.stickers.
 */
public final class StickerTag {
    public final int index;
    public final String text;

    public StickerTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
