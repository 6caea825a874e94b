/*
 * Shows the saved translation records from RecordsDb in a list, lets the user filter them through
 * the action-bar search, and deletes a record after the user taps it and confirms. Every read and
 * delete opens the database, does its work and closes it again. After each delete, loadRecords
 * runs a fresh query and builds a new adapter, so the records field and the list match the
 * database. showView switches between the list and the empty-text view. The Up button and back
 * press both go through closeScreen, which calls AdHelper.showInterstitialEvery4 and then
 * finishes.
 */
package com.melrorio.translatoroff;

import adapters.RecordsAdapter;
import database.RecordsDb;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.melrorio.translatoroff.model.DbModel;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class RecordsActivity extends AppCompatActivity {

    private RecordsDb db;
    /**
     * Rows returned by the most recent loadRecords; the delete dialog uses the tapped position as
     * an index into this list.
     */
    private ArrayList<DbModel> records;
    private ListView listView;
    private RecordsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        AdHelper.loadInterstitial(this);
        // The interstitial is loaded here, before closeScreen or a delete asks AdHelper to show
        // one.
        AdHelper.showBanner(this, (FrameLayout) findViewById(R.id.adLayout));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Translated");
        }

        listView = findViewById(R.id.listView);
        db = new RecordsDb(this);
        db.open();
        loadRecords();
        setupItemClick();
        setupBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.records, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (null != searchManager && null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false lets the SearchView carry out its default submit action;
                    // filtering happens only as the text changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    // An empty query filters with "", which every record contains, so clearing
                    // the search shows all records again.
                    if (!s.isEmpty()) {
                        filterRecords(s.toLowerCase(Locale.getDefault()));
                    } else {
                        filterRecords("");
                    }
                    return false;
                }
            });
        }
        return true;
    }

    //Filter records
    private void filterRecords(String search) {
        // adapter stays null until loadRecords finds at least one record, so with an empty
        // database a search does nothing.
        if (adapter != null) {
            adapter.filter(search);
        }
    }

    //OnItemClick
    private void setupItemClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RecordsActivity.this);
                builder.setMessage("Are you sure you want to delete?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                db.open();
                                // The record id is turned into a string by concatenation, and a
                                // result greater than zero counts as a successful delete.
                                long result = db.deleteRecord("" + records.get(position).getId());
                                db.close();
                                if (result > 0) {
                                    AppUtils.showToast(RecordsActivity.this, "Record Deleted.!");
                                } else {
                                    AppUtils.showToast(RecordsActivity.this, "Failed to Delete.!");
                                }
                                // Reloading removes the deleted row from the list; if it was the
                                // last record, the empty text is shown instead.
                                loadRecords();
                                AdHelper.showInterstitialEvery4(RecordsActivity.this);
                                dialog.dismiss();
                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.resumeBanner();
    }

    @Override
    protected void onPause() {
        AdHelper.pauseBanner();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdHelper.destroyBanner();
        super.onDestroy();
    }

    //Back press
    private void setupBackPress() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeScreen();
            }
        });
    }

    private void loadRecords() {
        db.open();
        records = db.getRecords();
        db.close();
        // Both a null result and an empty result show the empty-text view and create no adapter.
        if (records != null && !records.isEmpty()) {
            showView(listView);
            adapter = new RecordsAdapter(this, records);
            listView.setAdapter(adapter);
        } else {
            showView(findViewById(R.id.emptyText));
        }
    }

    /**
     * Hides both views and then shows the one passed in, so when given listView or emptyText
     * exactly one of the two is visible.
     */
    private void showView(View view) {
        listView.setVisibility(View.GONE);
        findViewById(R.id.emptyText).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shared exit path for the Up button and the back-press callback, so both show the ad the same
     * way before finishing.
     */
    public void closeScreen() {
        AdHelper.showInterstitialEvery4(this);
        finish();
    }
}
