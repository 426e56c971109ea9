/*
 * Shows a searchable list of countries fetched from the server and saves the chosen item as the
 * nationality preference. getCountries loads the list through Retrofit into countryList and the
 * ListView adapter. Each edit of the search box runs SearchArrayListTask, which filters
 * countryList and swaps in a new adapter. The isFromSettings flag decides what a click does:
 * either start SyncService and close, or mark the first run done and open MainActivity. When the
 * flag is false, back is blocked with a dialog.
 */
package com.peltator.alertapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.data.Country;
import com.peltator.alertapp.apis.result.CountryResult;
import com.peltator.alertapp.preference.UserPreference;
import com.peltator.alertapp.services.SyncService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectNationalityActivity extends BaseActivity {

    ListView listView;
    EditText searchText;

    @Override
    public void refresh() {

    }

    private boolean isFromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_nationality);

        // The flag is true when the starting intent carries no "isFromSettings" extra at all and
        // false whenever that extra is present, whatever its value.
        isFromSettings = !getIntent().hasExtra("isFromSettings");

        setTitle(getString(R.string.select_nationality));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.countryList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (isFromSettings) {

                    startService(new Intent(SelectNationalityActivity.this, SyncService.class));

                    // What is saved is the item's toString(), the same text the ArrayAdapter
                    // displays for that Country.
                    App.preference.savePreference(UserPreference.NATIONALITY, listView.getAdapter().getItem(i).toString());
                    finish();

                } else {
                    System.out.println("clicked : " + listView.getAdapter().getItem(i).toString());
                    // This path saves the same value, then completeGuide opens MainActivity.
                    App.preference.savePreference(UserPreference.NATIONALITY, listView.getAdapter().getItem(i).toString());
                    completeGuide();
                }
            }
        });

        // The fetch starts before the search box is wired, so typing before the response arrives
        // filters the still-empty countryList.
        getCountries();

        searchText = (EditText) findViewById(R.id.searchText);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box matches every country, because every string starts with the empty
                // prefix, so clearing the text restores the full list.
                new SearchArrayListTask().execute(editable.toString());
            }
        });
    }

    /**
     * The full list from the last successful fetch; the search task only reads it, so filtering
     * never loses entries.
     */
    List<Country> countryList = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void completeGuide() {
        // Stores true under pref_is_first_run so the guide counts as finished.
        App.preference.savePreference("pref_is_first_run", true);

        // completeGuide is reached only when isFromSettings is false, so this branch always runs
        // there.
        if (!isFromSettings) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isFromSettings", false);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {

        // When the flag is false, back only shows a non-cancelable dialog whose OK merely
        // dismisses it, so leaving requires picking a nationality.
        if (isFromSettings) super.onBackPressed();
        else new AlertDialog.Builder(this)
                .setTitle(R.string.select_nationality)
                .setMessage(R.string.cannot_continue_without_nationality)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void getCountries() {
        showProgressDialog(getString(R.string.getting_country_list), getString(R.string.please_wait));
        final API.GetCountries mainAPI = App.retrofit.create(API.GetCountries.class);
        Call<CountryResult> call = mainAPI.getCountries(App.preference.getAccessToken());
        call.enqueue(new Callback<CountryResult>() {
            @Override
            public void onResponse(Call<CountryResult> call, Response<CountryResult> response) {

                dismissProgressDialog();

                if (response.isSuccessful()) {

                    // The field and the adapter both take the server's list, so later searches
                    // filter exactly what was first shown.
                    countryList = response.body().data;

                    ArrayAdapter<Country> itemsAdapter =
                            new ArrayAdapter<Country>(SelectNationalityActivity.this, R.layout.view_dialog_item, response.body().data);
                    listView.setAdapter(itemsAdapter);

                } else {
                    // Non-2xx responses and network failures both lead to this dialog; "try again"
                    // calls getCountries, which shows the progress dialog again.
                    showRetryDialog();
                }
            }

            @Override
            public void onFailure(Call<CountryResult> call, Throwable t) {
                dismissProgressDialog();
                showRetryDialog();

                System.out.println("sync error");
            }
        });
    }

    private void showRetryDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.internet_error_title)
                .setMessage(R.string.internet_error)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getCountries();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel closes the screen without saving any nationality.
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public class SearchArrayListTask extends AsyncTask<String, String, List<Country>> {
        @Override
        protected List<Country> doInBackground(String... strings) {

            List<Country> newList = new ArrayList<>();
            for (Country country : countryList) {
                // The match is a case-insensitive prefix test on the embassy field; for example,
                // typing "fr" keeps a country whose embassy is "France".
                if (country.embassy.toLowerCase().startsWith(strings[0].toLowerCase())) {
                    newList.add(country);
                }
            }

            return newList;
        }

        @Override
        protected void onPostExecute(List<Country> result) {
            // The adapter is replaced with the filtered list, so a click's position is looked up
            // in the filtered results and not in countryList.
            ArrayAdapter<Country> itemsAdapter =
                    new ArrayAdapter<>(SelectNationalityActivity.this, R.layout.view_dialog_item, result);
            listView.setAdapter(itemsAdapter);
            super.onPostExecute(result);
        }
    }
}
