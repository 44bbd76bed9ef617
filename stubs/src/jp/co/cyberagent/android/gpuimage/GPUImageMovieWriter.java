/*
 * Stand-in for GPUImageMovieWriter, the GL video encoder that GPUImage 1.4.0 does not ship:
 * a pass-through filter whose recording creates the output file and closes it. Nothing is encoded here.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    public void startRecording(String outputPath, int width, int height) {
        try {
            output = new FileOutputStream(outputPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }
}
