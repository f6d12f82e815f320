package com.ixrovel.music.interfaces;

import java.util.List;

/**
 * Receives the paths a PathsToDeleteLoader found.
 */
public interface DeleteListener {
    void onPathsFetched(List<String> pathsToDelete);
}
