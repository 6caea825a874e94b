/*
 * Runs on the main thread once ArticleFetchTask posts it, and turns the raw wiki text in
 * task.articleText into HTML for the owner's result view. The cleanup follows owner.searchMode as
 * read at display time: modes 1 to 3 each strip their own link, reference and category markup and
 * convert line breaks, and modes 1 and 2 also wrap a fixed list of label terms in green. For every
 * mode, seven punctuation characters then turn red and ten language names blue, "==" markers are
 * removed, and the text is shown under a heading of owner.currentWord. Each step rewrites
 * task.articleText in place, and the executor is shut down on both the article path and the
 * no-result path.
 */
package com.melrorio.eupsdiconline;

import android.text.Html;
import android.view.View;

import java.util.ArrayList;

class ArticleDisplayUpdater implements Runnable {
    final ArticleFetchTask task;

    ArticleDisplayUpdater(ArticleFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        // The title is reset and the progress view hidden before either outcome, so the "No
        // Results" path also ends with the progress view gone.
        task.owner.setTitle("Dictionary....");
        task.owner.progressView.setVisibility(View.GONE);

        // articleText is null when the fetch threw or the download gave null. An empty string
        // still takes this branch and shows only the heading.
        if (task.articleText != null) {
            try {
                ArrayList<String> phrases = new ArrayList<>();
                ArrayList<String> languages = new ArrayList<>();
                ArrayList<String> style = new ArrayList<>();
                // A mode other than 1, 2 or 3 skips all cleanup, so the raw text gets only the
                // shared coloring below.
                switch(task.owner.searchMode) {
                    case 1:
                        // Java regex '.' does not match a newline and '.*?' is lazy, so each match
                        // stops at the first "]]" on the same line, and a whole link with this
                        // prefix is dropped.
                        task.articleText = task.articleText.replaceAll("\\[\\[زمرہ:.*?\\]\\]", "");
                        // For links with this prefix, only the part up to and including the first
                        // '|' is removed; with the bracket stripping below,
                        // "[[prefix:target|shown]]" becomes "shown".
                        task.articleText = task.articleText.replaceAll("\\[\\[اردولغت:.*?\\|", "");
                        task.articleText = task.articleText.replace("[[", "");
                        task.articleText = task.articleText.replace("]]", "");
                        // Blank lines are collapsed before newlines become <br />, and the order
                        // matters: four newlines become "\n\n" after this line, then one newline
                        // after the next, giving a single <br />.
                        task.articleText = task.articleText.replace("\n\n\n", "\n");
                        task.articleText = task.articleText.replace("\n\n", "\n");
                        task.articleText = task.articleText.replace("\n", "<br />");
                        // This marker must be replaced before the final "==" removal or it would
                        // no longer match. The English label it inserts is in the green list
                        // below, so it is colored too.
                        task.articleText = task.articleText.replace("==مزید دیکھیں==", "<br />Also See<br />");
                        // Every occurrence of this word gets a line break on each side, not only a
                        // heading; it is also the last green term below.
                        task.articleText = task.articleText.replace("معانی", "<br />معانی<br />");
                        // Each label is wrapped in a green font tag wherever it occurs. Matching
                        // is plain, case-sensitive substring replacement in list order, so a label
                        // also matches inside longer text.
                        style.add("Verb transitive");
                        style.add("Verb intransitive");
                        style.add("Noun");
                        style.add("Adverb");
                        style.add("Preposition");
                        style.add("Adjective");
                        style.add("Verb");
                        style.add("Conjunction");
                        style.add("Interjection");
                        style.add("Idiom");
                        style.add("Holy Quranic");
                        style.add("Holy Biblica");
                        style.add("Singular");
                        style.add("Phrase");
                        style.add("Article");
                        style.add("Plural");
                        style.add("Obsolete");
                        style.add("Pronoun");
                        style.add("Proverb");
                        style.add("Slang");
                        style.add("Diminutive");
                        style.add("L. Quod Vide");
                        style.add("Greek");
                        style.add("Latin");
                        style.add("Masculine");
                        style.add("Name");
                        style.add("Prefix");
                        style.add("Poetical");
                        style.add("Predicate");
                        style.add("Opposite To");
                        style.add("For Example");
                        style.add("Anglo-Sexone");
                        style.add("Medical");
                        style.add("Synonym");
                        style.add("Geology");
                        style.add("French Law");
                        style.add("French");
                        style.add("Logic");
                        style.add("New Latin");
                        style.add("Roman Law");
                        style.add("Latin Law");
                        style.add("English Law");
                        style.add("Spanish Law");
                        style.add("Arabic");
                        style.add("Historical");
                        style.add("Late Latin");
                        style.add("Abbreviation");
                        style.add("Faminine");
                        style.add("Grammar");
                        style.add("Geometry");
                        style.add("Object");
                        style.add("Chemistry");
                        style.add("Literary");
                        style.add("Colloquial");
                        style.add("Mythology");
                        style.add("Combining Form");
                        style.add("Suffix");
                        style.add("Persion");
                        style.add("Islamic Law");
                        style.add("English");
                        style.add("Italian");
                        style.add("Mathematics");
                        style.add("Prosody");
                        style.add("Definition");
                        style.add("Simile");
                        style.add("Scientific");
                        style.add("Dutch Law");
                        style.add("Vulgar");
                        style.add("As Such");
                        style.add("Algebra");
                        style.add("Antonym");
                        style.add("Compound");
                        style.add("Figurative");
                        style.add("Middle English");
                        style.add("Subject");
                        style.add("Participle");
                        style.add("Imperative");
                        style.add("Biology");
                        style.add("Causative");
                        style.add("Also See");
                        style.add("معانی");
                        for (String term : style) {
                            task.articleText = task.articleText.replace(term, "<font color=\"#008000\">" + term + "</font>");
                        }
                        break;
                    case 2:
                        // Image links are dropped whole, up to the first "]]" on the same line,
                        // before the generic bracket stripping can expose their contents.
                        task.articleText = task.articleText.replaceAll("\\[\\[Image:.*?\\]\\]", "");
                        task.articleText = task.articleText.replace("[[", "");
                        task.articleText = task.articleText.replace("]]", "");
                        task.articleText = task.articleText.replace("<ref>", "");
                        task.articleText = task.articleText.replace("</ref>", "");
                        task.articleText = task.articleText.replace("<references/>", "");
                        // Unlike mode 1, each run of four newlines is deleted outright rather than
                        // collapsed. Shorter runs remain, and each of their newlines later becomes
                        // its own <br />.
                        task.articleText = task.articleText.replace("\n\n\n\n", "");
                        // These literal headings, template markers and category text each have to
                        // match in full, so they are removed before the "==" sweep and the trim.
                        task.articleText = task.articleText.replace("==\u062d\u0648\u0627\u0644\u06c1 \u062c\u0627\u062a==", "");
                        task.articleText = task.articleText.replace("{{اردو لغت تحت}}", "");
                        task.articleText = task.articleText.replace("زمرہ:اردو لغت", "");
                        task.articleText = task.articleText.replace("{{اردو لغت فوق}}", "");
                        // Trimming before the newline conversion keeps leading and trailing line
                        // breaks from turning into <br /> at the edges of the article.
                        task.articleText = task.articleText.trim();
                        task.articleText = task.articleText.replace("\n", "<br />");
                        task.articleText = task.articleText.replace("[b]اردو لغت[/b]", "");
                        style.add("ثلاثی مجرد");
                        style.add("مرکب اضافی");
                        style.add("مرکب توصیفی");
                        style.add("مجرد");
                        style.add("مؤنث");
                        style.add("مجہول");
                        style.add("مذکر");
                        style.add("صفت  ذاتی");
                        style.add("فاعل");
                        style.add("جنسِ مخالف");
                        style.add("جمع استثنائی");
                        style.add("جمع غیر ندائی");
                        style.add("کسرہ");
                        style.add("حرفِ اضافت");
                        style.add("اسم");
                        style.add("مرکب عطفی");
                        style.add("مذکر");
                        style.add("نکرہ");
                        style.add("معرفہ");
                        style.add("متغیّرات");
                        style.add("اسم جامد");
                        style.add("اسم  کیفیت");
                        style.add("کنایۃً");
                        style.add("متعلق فعل");
                        style.add("فعل");
                        style.add("مفعول");
                        style.add("کسرۂ");
                        style.add("واحد");
                        style.add("مترادفات");
                        style.add("موصوف");
                        style.add("مرکبات");
                        style.add("صفت نسبتی");
                        style.add("مصدر");
                        style.add("ظرف زماں");
                        style.add("ظرف مکاں");
                        style.add("لاحقہ نسبت");
                        style.add("لاحقہ");
                        style.add("عطف");
                        style.add("صفت");
                        style.add("انگریزی ترجمہ");
                        // These two entries still carry their "==" marks when they are wrapped,
                        // and the final "==" removal later leaves only the green word.
                        style.add("==معانی==");
                        style.add("==مزید دیکھیں==");
                        for (String term : style) {
                            task.articleText = task.articleText.replace(term, "<font color=\"#008000\">" + term + "</font>");
                        }
                        break;
                    case 3:
                        // Newlines become <br /> first here. The reference regex on the next line
                        // uses a '.' that skips newlines, so after this step it can remove a <ref
                        // ...>...</ref> span that ran over several lines.
                        task.articleText = task.articleText.replace("\n", "<br />");
                        // Lazy matching removes each reference from "<ref" to its nearest
                        // "</ref>", including references with attributes that the plain "<ref>"
                        // removal below would miss.
                        task.articleText = task.articleText.replaceAll("<ref.*?<\\/ref>", "");
                        task.articleText = task.articleText.replaceAll("\\[\\[معارف:.*?\\]\\]", "");
                        task.articleText = task.articleText.replaceAll("\\[\\[اردولغت:.*?\\|", "");
                        task.articleText = task.articleText.replace("[[", "");
                        task.articleText = task.articleText.replace("]]", "");
                        task.articleText = task.articleText.replace("<ref>", "");
                        task.articleText = task.articleText.replace("</ref>", "");
                        task.articleText = task.articleText.replace("<references/>", "");
                        task.articleText = task.articleText.replace("==\u062d\u0648\u0627\u0644\u06c1 \u062c\u0627\u062a==", "");
                        task.articleText = task.articleText.replace("زمرہ:فرہنگ نفسیات", "");
                        // Mode 3 has no label list, so this heading is turned straight into green
                        // text and its markers are dropped.
                        task.articleText = task.articleText.replace("==تشریح==", "<font color=\"#008000\">تشریح</font>");
                        break;
                }
                // Shared coloring for every mode: none of these seven characters occurs in the
                // font and <br /> tags inserted above, so the earlier markup stays intact.
                phrases.add("{");
                phrases.add("}");
                phrases.add("(");
                phrases.add(")");
                phrases.add("+");
                phrases.add("-");
                phrases.add("*");
                for (String term : phrases) {
                    task.articleText = task.articleText.replace(term, "<font color=\"#FF0000\">" + term + "</font>");
                }
                // Language names turn blue after the red pass. The tags inserted so far contain
                // none of these words, so only article text is affected.
                languages.add("عربی");
                languages.add("اردو");
                languages.add("فارسی");
                languages.add("سنسکرت");
                languages.add("پشتو");
                languages.add("پراکرت");
                languages.add("پنجابی");
                languages.add("سندھی");
                languages.add("بلوچی");
                languages.add("انگریزی");
                for (String term : languages) {
                    task.articleText = task.articleText.replace(term, "<font color=\"#0000FF\">" + term + "</font>");
                }
                // All remaining "==" markers are removed last, so the mode steps above could still
                // match headings written with them; "==X==" ends up as "X".
                task.articleText = task.articleText.replace("==", "");
                task.owner.resultText.setText("");
                // Html.fromHtml turns the inserted h2, font and br tags into styled text.
                // currentWord is the redirect target when ArticleFetchTask followed a redirect, so
                // the heading names the article actually shown.
                task.owner.resultText.setText(Html.fromHtml("<h2>" + task.owner.currentWord + "</h2>" + task.articleText));

            } catch(NullPointerException ignored) {}
            // This line is also reached after a NullPointerException in the steps above; that
            // exception is dropped and the result view is left as it was.
            task.executor.shutdown();
            return;
        }
        // Shown when articleText is null, which means the fetch failed.
        task.owner.resultText.setText("No Results");
        task.executor.shutdown();
    }
}
