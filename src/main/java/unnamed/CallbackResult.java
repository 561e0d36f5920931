/*
 * Holds a connection status, checked to be non-null, together with an int request code.
 */
package unnamed;

public final class CallbackResult {

  public final int requestCode;

  public final ConnectionStatus status;

  public CallbackResult(ConnectionStatus status, int i) {
    ArgChecks.checkNotNull(status);
    this.status = status;
    this.requestCode = i;
  }
}
