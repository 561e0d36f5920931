/*
 * Picks the process-wide implementation once, in the static initializer: NioFileSystem when
 * java.nio.file.Files can be loaded, SystemFileSystem otherwise, stored in SYSTEM. The same
 * initializer also reads FilePath's separator, builds a path for the java.io.tmpdir directory and
 * constructs a ResourceFileSystem on this class loader. Subclasses supply the file operations, and
 * exists is derived from metadataOrNull.
 */
package unnamed;

import java.util.Objects;

public abstract class FileSystem {
    public static final SystemFileSystem SYSTEM;

    static {
        SystemFileSystem system;
        try {
            // Use the NIO-based implementation where java.nio.file is available
            Class.forName("java.nio.file.Files");
            system = new NioFileSystem();
        } catch (ClassNotFoundException e) {
            system = new SystemFileSystem();
        }
        SYSTEM = system;
        String separator = FilePath.DIRECTORY_SEPARATOR;
        String temporaryDirectory = System.getProperty("java.io.tmpdir");
        PathFactory.create(temporaryDirectory, false);
        new ResourceFileSystem(Objects.requireNonNull(ResourceFileSystem.class.getClassLoader()));
    }

    public final boolean exists(FilePath path) {
        // A missing path must yield null from metadataOrNull for this to return false.
        return metadataOrNull(path) != null;
    }

    public abstract void atomicMove(FilePath source, FilePath target);

    public abstract void createDirectory(FilePath path);

    public abstract void delete(FilePath path);

    public abstract FileMetadata metadataOrNull(FilePath path);

    public abstract OpenFile source(FilePath path);

    public abstract OpenFile sink(FilePath path);

    public abstract FileStream openReadWrite(FilePath path);
}
