package org.caltevel.core.process;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessBatchThreadTest {

    @Test
    void commandOutputIsAppendedToTheLogFile(@TempDir File dir) throws Exception {
        ProcessBatchThread batch = new ProcessBatchThread("echo hello batch", dir.getPath(), "batch.txt");
        batch.start();
        batch.join(10000);
        File log = new File(dir, "batch.txt");
        String text = "";
        for (int i = 0; i < 100 && !text.contains("hello batch"); i++) {
            Thread.sleep(100);
            text = log.exists() ? Files.readString(log.toPath()) : "";
        }
        assertTrue(text.contains("输出InputStreamWatchThread信息:\nhello batch\n"), text);
    }
}
