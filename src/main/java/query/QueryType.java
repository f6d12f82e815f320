package query;

/**
 * What a query loader reads: all tracks, a playlist's or a genre's tracks, or the genres.
 */
public enum QueryType {
    ALl_TRACK, PLAYLIST_DATA, GENERE_DATA, GENERE
}
