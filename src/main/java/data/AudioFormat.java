/*
 * Enumerates six audio formats, and their ordinals follow declaration order from AAC to FLAC.
 */
package data;

public enum AudioFormat {
    AAC, MP3, M4A,WMA, WAV, FLAC
}
