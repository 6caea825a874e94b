// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizer (ML Kit cannot run on this
// host): process() writes the bitmap to a PNG, runs Debian's `tesseract` (package tesseract-ocr)
// on it off the main thread and turns its output into Text: blank lines separate blocks, each
// other line is a Line. The Task comes from play-services-tasks; a failure to run tesseract fails
// the Task.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextRecognizer {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "text-recognizer");
        t.setDaemon(true);
        return t;
    });

    private final String language;

    TextRecognizer(String language) {
        this.language = language;
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        File png;
        try {
            png = writePng(image);
        } catch (IOException e) {
            source.setException(e);
            return source.getTask();
        }
        EXECUTOR.execute(() -> {
            try {
                source.setResult(parse(runTesseract(png)));
            } catch (Exception e) {
                source.setException(e);
            } finally {
                png.delete();
            }
        });
        return source.getTask();
    }

    /** ML Kit's client frees its detector here; each tesseract run here holds nothing after it ends. */
    public void close() {
    }

    private static File writePng(InputImage image) throws IOException {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix m = new Matrix();
            m.setRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        File png = File.createTempFile("ocr", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        }
        return png;
    }

    private String runTesseract(File png) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", language);
        pb.environment().put("OMP_THREAD_LIMIT", "1");
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        int code = process.waitFor();
        if (code != 0) {
            throw new IOException("tesseract exited with " + code);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    static Text parse(String output) {
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        for (String raw : output.replace('\f', '\n').split("\n", -1)) {
            String line = raw.trim();
            if (!line.isEmpty()) {
                lines.add(new Text.Line(line));
            } else if (!lines.isEmpty()) {
                blocks.add(new Text.TextBlock(lines));
                lines.clear();
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new Text.TextBlock(lines));
        }
        return new Text(blocks);
    }
}
