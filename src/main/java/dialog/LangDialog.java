package dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.melrorio.translatoroff.R;
import com.melrorio.translatoroff.model.LangUtils;
import com.melrorio.translatoroff.model.TranslatorModel;

import adapters.LangAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run dialog of the offline translator: lists the languages, marking those whose model is on
 * the device, and says that the others are fetched on their first translation.
 */
public class LangDialog extends AppCompatDialog {
    private final List<LangUtils> langs;
    private final TranslatorModel model;

    public LangDialog(Activity activity, List<LangUtils> langs, TranslatorModel model) {
        super(activity);
        this.langs = new ArrayList<>(langs);
        this.model = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lang_dialog_title);
        setContentView(R.layout.dialog_lang);
        ((ListView) findViewById(R.id.langDialogList)).setAdapter(new LangAdapter(getContext(), langs, model));
        findViewById(R.id.langDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
