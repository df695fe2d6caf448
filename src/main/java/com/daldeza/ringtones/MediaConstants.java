/*
 * Mutable static strings for mp3 audio: the extension separator, the extension and the MIME type.
 */
package com.daldeza.ringtones;

public class MediaConstants {

    public static String extensionSeparator = ".";
    public static String extension = "mp3";
    public static String mimeType = "audio/mp3";
}
