/*
 * Outcome of a sync: success, server error, no connectivity, or unknown.
 */
package unnamed;

public enum SyncResultCode {
    SUCCESS,
    SERVER_ERROR,
    NO_CONNECTIVITY,
    UNKNOWN_ERROR
}
