/*
 * Track columns, taken as they are from the shared audio projection.
 */
package query;

import com.ixrovel.utils.Constants;

public class QueryProjection {
    public static final String[] TRACKS = Constants.audioProjection;
}
