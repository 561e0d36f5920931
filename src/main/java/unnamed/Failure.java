/*
 * Serializable value wrapping a Throwable: two failures are equal when
 * UiDialogs.objectsEqualNullSafe matches their throwables, and the hash and text come from the
 * throwable.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {
  public final Throwable throwable;

  public Failure(Throwable exception) {
    this.throwable = exception;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof Failure) {
      Failure that = (Failure) obj;
      return UiDialogs.objectsEqualNullSafe(throwable, that.throwable);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return throwable.hashCode();
  }

  @Override
  public final String toString() {
    return "Failure(" + throwable + ")";
  }
}
