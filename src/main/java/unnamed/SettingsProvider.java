/*
 * Interface that adds no members of its own to BaseOptions.
 */
package unnamed;

public interface SettingsProvider extends BaseOptions { }
