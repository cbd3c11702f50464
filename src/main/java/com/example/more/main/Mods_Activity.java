/*
 * Lists addons fetched from the server, filtered by one string, adschip, which the category cards
 * set to a fixed value and the search box overwrites with whatever is typed. Every filter change
 * clears the current list and calls Load_item_mod. That method sends a Retrofit request with page
 * 1, limit 100 and an empty sort, then builds a new Mod_Adapter from the response body. A rating
 * dialog appears on each start until either of its buttons stores y = 1 in the "rating"
 * preferences.
 */
package com.example.more.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.more.R;
import com.example.more.api.ApiAddons;
import com.example.more.api.ApiClint;
import com.example.more.api.Apiinterface;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Mods_Activity extends AppCompatActivity {
    /**
     * Filter sent as the first request parameter; it starts as "addon", and the All card sets it
     * to empty.
     */
    private String adschip = "addon";
    private String sort = "";
    /**
     * Written by Mod_Adapter on each row tap, just before it is put into the intent for
     * Download_Activity.
     */
    public static ApiAddons api;
    private int page = 1;
    private int limit = 100;
    private CardView click_all, click_mcwork, click_mcpack;
    private EditText editText;
    private RecyclerView rv_mod;
    private Mod_Adapter mod_adapter;
    private List<ApiAddons> apiAddons;
    private ProgressBar loading;
    private AdView adView;
    /**
     * Becomes 1 once the rating dialog is answered; only 0 and 1 are ever stored.
     */
    private int y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mods);
        loading = findViewById(R.id.loading);
        // The spinner is hidden again by either Retrofit callback.
        loading.setVisibility(View.VISIBLE);
        Load_item_mod();
        Rateingapp();
        Seach_Name();
        Click_name();

    }

    private void Rateingapp() {
        // A missing key reads as 0, so the dialog shows on every start until a button writes 1.
        SharedPreferences sharedPreferences = getSharedPreferences("rating", MODE_PRIVATE);
        int y1 = sharedPreferences.getInt("y", 0);
        if (y1 == 0) {
            Ratting();
        }
    }


    private void Ratting() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Mods_Activity.this);
        //this is inflating custom dialog xml design
        View dialogView = LayoutInflater.from(this).inflate(R.layout.ratting, null);
        //setting custom dialog view
        alertDialog.setView(dialogView);
        alertDialog.setTitle("Rate our app");
        //Dialog Button
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                y = 1;
                // commit writes synchronously, so the flag is stored before the browser opens and
                // this activity goes to the background.
                SharedPreferences.Editor editor = getSharedPreferences("rating", MODE_PRIVATE).edit();
                editor.putInt("y", y);
                editor.commit();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the address from the url_app string resource in whatever app handles
                // ACTION_VIEW.
                intent.setData(Uri.parse(getString(R.string.url_app)));
                startActivity(intent);

            }
        });
        // Declining also stores 1, so the prompt never returns; closing the dialog by back or an
        // outside tap stores nothing, and it returns on the next start.
        alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                y = 1;
                SharedPreferences.Editor editor = getSharedPreferences("rating", MODE_PRIVATE).edit();
                editor.putInt("y", y);
                editor.commit();
            }
        });
        //creating and showing alert dialog
        AlertDialog dialog = alertDialog.create();
        dialog.show();

    }


    private void Click_name() {
        click_all = findViewById(R.id.click_all);
        click_mcwork = findViewById(R.id.click_macwork);
        click_mcpack = findViewById(R.id.click_mcpack);
        // Each card clears the old list before loading so stale rows are not kept.
        click_all.setOnClickListener(view -> {
            claerdata();
            adschip = "";
            Load_item_mod();
        });
        click_mcwork.setOnClickListener(view -> {
            claerdata();
            adschip = "world";
            Load_item_mod();
        });
        click_mcpack.setOnClickListener(view -> {
            claerdata();
            adschip = "pack";
            Load_item_mod();
        });

    }

    private void claerdata() {
        // Guards against a null list, which happens when the last response had no body.
        if (apiAddons != null && apiAddons.size() > 0) {
            apiAddons.clear();
        }
    }


    private void Seach_Name() {
        editText = findViewById(R.id.seach_name);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action triggers a reload; typing alone just updates
                // adschip through the watcher below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    if (apiAddons != null) {
                        claerdata();
                    }
                    loading.setVisibility(View.VISIBLE);
                    Load_item_mod();
                    handled = true;
                }
                return handled;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit overwrites the category filter, so a later search uses the typed text
                // and a later category tap replaces it again.
                adschip = s.toString();
            }
        });
    }

    private void performSearch() {
        // Drops focus and hides the soft keyboard so the results are visible.
        editText.clearFocus();
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void Load_item_mod() {
        // The layout manager is recreated on every load, and the adapter is replaced in onResponse
        // rather than notified of changes.
        rv_mod = findViewById(R.id.rv_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_mod.setLayoutManager(linearLayoutManager);
        Apiinterface apiInterface = ApiClint.getClient().create(Apiinterface.class);
        Call<List<ApiAddons>> itemview = apiInterface.getItemview(adschip, page, limit, sort);
        // Placeholder until the response arrives; the callback replaces it with the body, which
        // may be null.
        apiAddons = new ArrayList<>();
        itemview.enqueue(new Callback<List<ApiAddons>>() {
            @Override
            public void onResponse(Call<List<ApiAddons>> call, Response<List<ApiAddons>> response) {
                apiAddons = response.body();
                // A new adapter per response, so the rows shown always come from the latest
                // request.
                mod_adapter = new Mod_Adapter(apiAddons);
                rv_mod.setAdapter(mod_adapter);
                loading.setVisibility(View.INVISIBLE);
                // body is null on an unsuccessful HTTP response
                if (apiAddons == null || apiAddons.size() < 1) {
                    // The toast names the filter in effect, e.g. "No results for: world".
                    Toast.makeText(Mods_Activity.this, "No results for: " + adschip, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<ApiAddons>> call, Throwable t) {
                // No new adapter is set on failure; only the spinner is hidden and a toast is
                // shown.
                loading.setVisibility(View.INVISIBLE);
                Toast.makeText(Mods_Activity.this, "Load error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes every activity below this one in the task, so back leaves the
        // app instead of returning to an earlier screen.
        finishAffinity();
    }
}
