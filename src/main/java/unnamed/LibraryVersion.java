/*
 * Immutable pair of a library name and a version with value equality. The version is required at
 * construction; the name is stored as given.
 */
package unnamed;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // A null version is rejected through DialogActionListener.raiseNull with the message "Null
        // version".
        if (version == null) {
            // the helper throws, so the following line is never reached
            DialogActionListener.raiseNull("Null version");
            throw null;
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof LibraryVersion) {
                LibraryVersion libraryVersion = (LibraryVersion) obj;
                if (this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both field hashes feed the result, so swapping name and version usually changes it.
        // Equal name and version always give equal hashes, as equals requires.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
