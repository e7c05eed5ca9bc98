/*
 * Reads a raw resource as UTF-8 text, line by line, into one string, turning an IOException into a
 * RuntimeException so callers need no checked exception.
 */
package com.nordetix.livewp.utils.op;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextResourceReader {

    /**
     * Reads a text file in res/raw, such as a shader source.
     */
    public static String readTextFileFromResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each terminator, so '\n' is put back: CRLF lines come back with
                // LF only, and a last line without a newline gains one.
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resourceId, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return body.toString();
    }
}
