/*
 * The three media kinds, used to pick which extension list to scan.
 */
package com.ixrovel.photosgallery.photo;

public enum FILE_MIME_TYPE {
    IMAGE, VIDEO, AUDIO
}
