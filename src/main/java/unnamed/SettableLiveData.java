/*
 * Makes LiveData's protected setValue public; calls must still come from the main thread.
 */
package unnamed;

public class SettableLiveData<T> extends androidx.lifecycle.LiveData<T> {
  @Override
  public void setValue(T value) {
    super.setValue(value);
  }
}
