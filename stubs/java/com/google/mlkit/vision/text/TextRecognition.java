// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognition: gives a recognizer that runs
// Debian's tesseract (package tesseract-ocr) in place of ML Kit's on-device model.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer(options.getTesseractLanguage());
    }
}
