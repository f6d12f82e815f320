/*
 * Serializable file models. BaseFile adds no data of its own, while the nested FileInfo holds a
 * video's width, height, byte size, duration in ms, bitrate and type as public fields.
 */
package com.velvodor.fenster.model;

import java.io.Serializable;

/**
 * Base of the file models; FileInfo holds the media details read from a file.
 */
public class BaseFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class FileInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public int width;
        public int height;
        public long size;
        public long duration;
        public long bitrate;
        public int type;

        public FileInfo(int width, int height, long size, long duration, long bitrate, int type) {
            this.width = width;
            this.height = height;
            this.size = size;
            this.duration = duration;
            this.bitrate = bitrate;
            this.type = type;
        }

        /**
         * Boxes the primitive field into a Long, so these getters never return null.
         */
        public Long getSize() {
            return size;
        }

        /**
         * In milliseconds.
         */
        public Long getDuration() {
            return duration;
        }
    }
}
