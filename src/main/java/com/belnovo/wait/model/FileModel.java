package com.belnovo.wait.model;

import com.parse.ParseFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileModel {
    /**
     * Reads the file at path into an unsaved ParseFile, or returns null when it cannot be read.
     */
    public static ParseFile createParseFile(String name, String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try {
            InputStream input = new FileInputStream(file);
            int offset = 0;
            int count;
            while (offset < data.length && (count = input.read(data, offset, data.length - offset)) != -1)
                offset += count;
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new ParseFile(name, data);
    }
}
