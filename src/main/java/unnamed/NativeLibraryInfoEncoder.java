/*
 * Encodes a BuildIdInfo by adding its arch, library name and build id to an EncoderContext under
 * name-only FieldDescriptors.
 */
package unnamed;

import java.io.IOException;

public final class NativeLibraryInfoEncoder implements Encoder {
    public static final NativeLibraryInfoEncoder INSTANCE = new NativeLibraryInfoEncoder();
    public static final FieldDescriptor ARCH_KEY = FieldDescriptor.of("arch");
    public static final FieldDescriptor LIBRARY_NAME_KEY = FieldDescriptor.of("libraryName");
    public static final FieldDescriptor BUILD_ID_KEY = FieldDescriptor.of("buildId");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        BuildIdInfo buildIdInfo = (BuildIdInfo) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        // Any BuildIdInfo that is not a BuildIdInfoValue fails this cast with ClassCastException.
        BuildIdInfoValue value = (BuildIdInfoValue) buildIdInfo;
        encoderContext.add(ARCH_KEY, value.arch);
        encoderContext.add(LIBRARY_NAME_KEY, value.libraryName);
        encoderContext.add(BUILD_ID_KEY, value.buildId);
    }
}
