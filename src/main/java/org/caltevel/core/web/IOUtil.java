/*
 * File helpers: create a directory chain and write UTF-8 text to a file within it, either
 * replacing or appending.
 */
package org.caltevel.core.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具
 */
public class IOUtil {

    /**
     * 创建目录(含上级目录)
     */
    public static void mkdir(String path) {
        // The boolean result of mkdirs is ignored. If the directory already exists, nothing
        // changes.
        new File(path).mkdirs();
    }

    /**
     * 以UTF-8保存文本到文件, 目录不存在时创建
     *
     * @param append 是否追加
     */
    public static void saveFile(String path, String name, String text, boolean append) throws IOException {
        // The directory is created first so the FileOutputStream below can open a file in a new
        // folder.
        mkdir(path);
        // With append false the file is truncated. With append true the text goes at the end.
        // Closing the writer in try-with-resources flushes the text.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(path, name), append), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }
}
