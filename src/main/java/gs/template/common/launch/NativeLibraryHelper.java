package gs.template.common.launch;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 15}, d1 = {"\u0000\u001a\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\u000b\n\u0002\b\u0005\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\t\u001a\u00020\u0006J\u000e\u0010\n\u001a\u00020\u00062\u0006\u0010\b\u001a\u00020\u0004R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0007\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\u0000R\u000e\u0010\b\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\u0000\u00a8\u0006\u000b"}, d2 = {"Lgs/template/common/launch/NativeLibraryHelper;", "", "()V", "TAG", "", "hasChecked", "", "libraryExist", "libraryName", "checkStartupNativeLibrary", "findNativeLibrary", "common_release"})
public final class NativeLibraryHelper {
    public static final gs.template.common.launch.NativeLibraryHelper INSTANCE = new gs.template.common.launch.NativeLibraryHelper();
    
    private NativeLibraryHelper() {
        super();
    }
}
