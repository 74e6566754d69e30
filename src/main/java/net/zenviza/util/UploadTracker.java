/*
 * Counts uploads per file suffix in one process-wide instance.
 */
package net.zenviza.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计本进程上传过的文件类型（按扩展名计数）
 */
public class UploadTracker {
    private static final UploadTracker instance = new UploadTracker();

    private final Map<String, Integer> counts = new HashMap<>();

    private UploadTracker() {
    }

    public static UploadTracker getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent calls don't lose increments in the shared HashMap.
     */
    public synchronized void track(String suffix) {
        Integer count = counts.get(suffix);
        // A suffix seen for the first time starts at 1.
        counts.put(suffix, count == null ? 1 : count + 1);
    }
}
