package com.ixrovel.utils;

/**
 * Marks a cursor that lists the playback queue in queue order, so a row position is a queue position.
 */
public interface QueueOrderCursor {
}
