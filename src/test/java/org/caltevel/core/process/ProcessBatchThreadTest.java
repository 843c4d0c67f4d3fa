/*
 * Runs shell commands through ProcessBatchThread and reads the log file it appends to in a
 * temporary folder. The file is polled because the command and its stream watchers run on other
 * threads.
 */
package org.caltevel.core.process;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessBatchThreadTest {

    @TempDir
    File dir;

    @Test
    void commandOutputIsAppendedToTheLogFile() throws Exception {
        ProcessBatchThread batch = new ProcessBatchThread("echo hello batch", dir.getPath(), "batch.txt");
        batch.start();
        String text = awaitLog("hello batch");
        assertTrue(text.contains("输出InputStreamWatchThread信息:\nhello batch\n"), text);
    }

    @Test
    void interruptEndsTheCommandAndItsWatchers() throws Exception {
        ProcessBatchThread batch = new ProcessBatchThread("sleep 30", dir.getPath(), "batch.txt");
        batch.start();
        // Gives the command time to start before it is interrupted.
        Thread.sleep(300);
        batch.interrupt();
        awaitLog("输出ErrorInputStreamWatchThread信息");
        String text = awaitLog("输出InputStreamWatchThread信息");
        assertTrue(text.contains("输出ErrorInputStreamWatchThread信息") && text.contains("输出InputStreamWatchThread信息"), text);
    }

    private String awaitLog(String expected) throws Exception {
        File log = new File(dir, "batch.txt");
        String text = "";
        // Polls every 100 ms for about 10 seconds at most and returns the last text read even when
        // expected never appeared, so the caller's assertion message shows it.
        for (int i = 0; i < 100 && !text.contains(expected); i++) {
            Thread.sleep(100);
            text = log.exists() ? Files.readString(log.toPath()) : "";
        }
        return text;
    }
}
