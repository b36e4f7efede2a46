/*
 * Callback that receives a File once its producer has it ready.
 */
package data;

import java.io.File;

public interface FileCallback {
    void onFileReady(File file);
}
