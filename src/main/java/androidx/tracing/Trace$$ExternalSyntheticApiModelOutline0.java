/*
 * Static helpers that wrap platform calls: building touch delegate info from a map, building a
 * file system exception for a path, and setting an editor's accepted content MIME types.
 */
package androidx.tracing;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import java.nio.file.FileSystemException;
import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static FileSystemException m(String file) {
        return new FileSystemException(file);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void m() {
    }

    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the array reference itself, so later changes to the caller's array show in the
        // editor info.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
