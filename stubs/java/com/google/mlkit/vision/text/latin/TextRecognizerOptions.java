// Stand-in for ML Kit's com.google.mlkit.vision.text.latin.TextRecognizerOptions: the Latin-script
// options, read by the tesseract-backed TextRecognizer stand-in as tesseract's language "eng".
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions("eng");

    private final String tesseractLanguage;

    private TextRecognizerOptions(String tesseractLanguage) {
        this.tesseractLanguage = tesseractLanguage;
    }

    public String getTesseractLanguage() {
        return tesseractLanguage;
    }
}
