package tv.athena.http.api;

import java.io.File;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(mv = {1, 1, 10}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0004\bf\u0018\0 \b2\u00020\u0001:\u0001\bJ\b\u0010\u0002\u001a\u00020\u0003H&J\n\u0010\u0004\u001a\u0004\u0018\u00010\u0005H&J\b\u0010\u0006\u001a\u00020\u0005H&J\b\u0010\u0007\u001a\u00020\u0005H&\u00a8\u0006\t", d2 = {"Ltv/athena/http/api/IMultipartBody;",
        "", "getFile", "Ljava/io/File;", "getFileName", "", "getMimeType", "getName", "Companion", "http-api_release"})
public interface IMultipartBody {
    Companion COMPANION = Companion.INSTANCE;

    @Metadata(mv = {1, 1, 10}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0005\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\t", d2 = {"Ltv/athena/http/api/IMultipartBody$Companion;",
            "", "()V", "ALTERNATIVE", "", "DIGEST", "FORM", "MIXED", "PARALLEL", "http-api_release"})
    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

    @NotNull
    File getFile();

    @Nullable
    String getFileName();

    @NotNull
    String getMimeType();

    @NotNull
    String getName();
}
