/*
 * Checks the saved-records screen reached from the translator's menu: rows come from RecordsDb
 * newest first, can be searched, and a tapped row is deleted after a confirming dialog. Each test
 * writes its records straight into RecordsDb before opening the screen, and reads the database
 * again afterwards to see what a delete left.
 */
package com.melrorio.translatoroff;

import static com.melrorio.translatoroff.TransTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melrorio.translatoroff.model.DbModel;
import com.melrorio.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import database.RecordsDb;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Keeps the first-start language dialog off the translator built in open.
        new PreferenceStore(app).putBoolean("showDialog", false);
    }

    /** Opens the records the way the offline translator's menu does. */
    private RecordsActivity open() {
        // The translator is built first so the records screen receives the exact intent its menu
        // item starts.
        OffTransActivity translator = Robolectric.buildActivity(OffTransActivity.class).setup().get();
        idle();
        shadowOf(translator).clickMenuItem(R.id.action_records);
        Intent next = shadowOf(translator).getNextStartedActivity();
        assertEquals(RecordsActivity.class.getName(), next.getComponent().getClassName());
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, next).setup().get();
        idle();
        return records;
    }

    @Test
    public void listsNewestFirstSearchesAndDeletesTappedRecord() {
        // Inserted oldest to newest, so "good morning" is the newest record.
        RecordsDb db = new RecordsDb(app).open();
        db.insert("English", "Urdu", "good night", "شب بخیر");
        db.insert("English", "Urdu", "thank you", "شکریہ");
        db.insert("English", "Urdu", "good morning", "صبح بخیر");
        db.close();
        RecordsActivity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Item 0 is the record inserted last.
        assertEquals("good morning", ((DbModel) list.getAdapter().getItem(0)).getSrcText());

        // The upper-case query still matches "thank you", so the search ignores case.
        search(screen, "THANK");
        assertEquals(1, list.getAdapter().getCount());
        // Tapping a row asks for confirmation, and the positive button deletes it.
        clickRow(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Record Deleted.!", ShadowToast.getTextOfLatestToast());
        RecordsDb db2 = new RecordsDb(app).open();
        ArrayList<DbModel> left = db2.getRecords();
        db2.close();
        assertEquals(2, left.size());
        // The two remaining records keep their newest-first order.
        assertEquals("good morning", left.get(0).getSrcText());
        assertEquals("good night", left.get(1).getSrcText());
        // After the delete the list shows both remaining records rather than the filtered result,
        // which would now be empty.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void clearingTheSearchShowsAllRecordsAgain() {
        RecordsDb db = new RecordsDb(app).open();
        db.insert("English", "Urdu", "good night", "شب بخیر");
        db.insert("English", "Urdu", "thank you", "شکریہ");
        db.close();
        RecordsActivity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        search(screen, "thank");
        assertEquals(1, list.getAdapter().getCount());
        // An empty query brings back every record.
        search(screen, "");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void emptyHistoryShowsLabel() {
        RecordsActivity screen = open();
        // With no records, the empty label is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyText).getVisibility());
    }
}
