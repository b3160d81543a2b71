/*
 * Shows the signed-in account's parking transactions in a sticky-header list, fetched with Volley
 * over a window of days and capped at a record count. onCreate wires up the list, opens
 * ParkingDetails for a tapped row and starts the first load. The success listener parses
 * "TransactionList" with Gson, builds the adapter and a Show More footer on the first non-empty
 * reply, and hands the list to the adapter; an empty reply opens a dialog instead. Show More, from
 * the footer or that dialog, triples both the window and the cap and reloads. The adapter reports
 * invoice downloads through the DownloadProgressListener callbacks, which toggle a progress bar
 * and open the PDF.
 */
package au.com.dalrobex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.CustomProgressBar;
import au.com.dalrobex.models.Transaction;
import au.com.dalrobex.profileSubMenus.parkingHistory.EndlessScrollListener;
import au.com.dalrobex.profileSubMenus.parkingHistory.ParkingDetails;
import au.com.dalrobex.profileSubMenus.parkingHistory.TransactionsAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ParkingHistoryActivity extends BaseActivity implements View.OnClickListener, TransactionsAdapter.DownloadProgressListener {
    private StickyListHeadersListView listView;
    private TransactionsAdapter transactionsAdapter;
    private List<Transaction> transactionsList;
    private Button listViewShowMoreFooter;
    /**
     * Window in days sent with each request; 60 becomes 180 after Show More.
     */
    private int transactionDays = 60;
    /**
     * Record cap sent with each request; 100 becomes 300 after Show More.
     */
    private int maxRecords = 100;
    /**
     * Set once either Show More path has run; after that neither the footer nor the dialog's Show
     * More button is offered again, so the window grows only once through the UI.
     */
    private boolean maxRecordsDisplayed = false;

    /**
     * Progress shown only for invoice downloads; list loading uses the inherited
     * setProgressVisibility instead.
     */
    private CustomProgressBar downloadProgress;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_history);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        downloadProgress = CustomProgressBar.getInstance();
        listView = findViewById(R.id.transactions_list);
        listView.setEmptyView(findViewById(R.id.empty_place_holder));
        // The footer button, not scrolling, is how more history is requested.
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Loading on scroll is disabled
                return false;
            }
        });
        // A tapped transaction opens its details dialog.
        listView.setOnItemClickListener((parent, view, position, id) ->
                ParkingDetails.newInstance((Transaction) parent.getAdapter().getItem(position)).show(getSupportFragmentManager(), "ParkingDetails"));
        loadTransactionHistory();
    }

    @Override
    protected void onDestroy() {
        // Hides any download progress, which was shown against this activity, before the activity
        // goes away.
        handleProgress(false);
        super.onDestroy();
    }

    private void handleProgress(boolean isShowProgress) {
        if (downloadProgress == null) {
            return;
        }
        if (isShowProgress) {
            downloadProgress.showProgress(this, true);
            return;
        }
        downloadProgress.hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here; it simply closes this screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * Footer click handler: widens the query, for example from 60 days and 100 records to 180 and
     * 300, drops the footer and reloads.
     */
    @Override
    public synchronized void onClick(View view) {
        maxRecordsDisplayed = true;
        transactionDays *= 3;
        maxRecords *= 3;
        // The footer exists only if a non-empty first reply added it, so it is removed only when
        // present.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(listViewShowMoreFooter);
            listViewShowMoreFooter = null;
        }
        loadTransactionHistory();
    }

    public synchronized void showNoTransactionsMessage() {
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle("No Transactions");
        // The message quotes the current window, for example "last 60 days", or "last 180 days"
        // after expanding.
        builder.setMessage("No parking transactions for your account in the last " + transactionDays + " days.");

        // Show More is offered only before the first expansion; afterwards the dialog has just
        // Cancel.
        if (!maxRecordsDisplayed) {
            builder.setPositiveButton("Show More", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    maxRecordsDisplayed = true;
                    transactionDays *= 3;
                    maxRecords *= 3;
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(listViewShowMoreFooter);
                        listViewShowMoreFooter = null;
                    }
                    loadTransactionHistory();
                }
            });
        }

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Nothing is requested once the activity is finishing.
     */
    public void loadTransactionHistory() {
        if (!isFinishing()) {
            SharedPreferences sharedPreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            String sessionToken = sharedPreferences.getString("sessionToken", null);
            // Without a stored session token the method returns silently: no request, no progress
            // and no empty-list dialog.
            if (sessionToken == null) return;

            JsonObjectRequest request = new DalroBexApi(sessionToken).getTransactions(
                    getTransactionsListSuccessListener(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request only clears the progress indicator; the list keeps
                            // what it showed before.
                            setProgressVisibility(false);
                        }
                    }, maxRecords, transactionDays);
            // Tagging with the class name lets this activity's requests be found by tag in the
            // Volley queue.
            request.setTag(getClass().getName());

            // Progress is shown before sending and cleared by the success listener or the error
            // listener.
            setProgressVisibility(true);
            sendRequest(request, getTransactionsListSuccessListener(), getErrorListener(), DEVICE_SESSION);
        }
    }

    private Response.ErrorListener getErrorListener() {
        // Yields null once the activity is finishing, so no error handling is supplied then.
        return !isFinishing() ? errorListener() : null;
    }

    private synchronized Response.Listener<JSONObject> getTransactionsListSuccessListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!isFinishing()) {
                    // Each reply builds a fresh list, so an expanded load replaces the earlier
                    // rows rather than appending to them.
                    transactionsList = new ArrayList<>();
                    // Null serialisation and pretty printing only affect output; parsing here goes
                    // through fromJson.
                    Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

                    try {
                        // getJSONArray throws when the key is missing, which lands in the catch
                        // below and shows a toast rather than the empty dialog.
                        JSONArray list = response.getJSONArray("TransactionList");
                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                transactionsList.add(gson.fromJson(list.getJSONObject(i).toString(), Transaction.class));
                            }
                            // The adapter and footer are created only on the first non-empty
                            // reply; later replies reuse the adapter.
                            if (listView.getAdapter() == null) {
                                transactionsAdapter = new TransactionsAdapter(ParkingHistoryActivity.this, ParkingHistoryActivity.this);
                                listView.setAdapter(transactionsAdapter);
                                listViewShowMoreFooter = new Button(ParkingHistoryActivity.this);
                                listViewShowMoreFooter.setTextColor(ParkingHistoryActivity.this.getResources().getColor(R.color.white));
                                listViewShowMoreFooter.setText(ParkingHistoryActivity.this.getString(R.string.show_more));
                                listViewShowMoreFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                listViewShowMoreFooter.setOnClickListener(ParkingHistoryActivity.this);
                                // The footer is attached only while the query has not yet been
                                // expanded.
                                if (transactionsList.size() > 0 && !maxRecordsDisplayed) {
                                    listView.addFooterView(listViewShowMoreFooter);
                                }
                            }
                            transactionsAdapter.setData(transactionsList);
                        }
                        // An empty array, not a missing one, leads to the no-transactions dialog.
                        if (transactionsList.size() == 0) {
                            showNoTransactionsMessage();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ParkingHistoryActivity.this, getString(R.string.error_loading_transactions), Toast.LENGTH_SHORT).show();
                    }
                    setProgressVisibility(false);
                }
            }
        };
    }

    @Override
    public void onDownloadStarted() {
        // Download callbacks are ignored while finishing so no progress is shown on a closing
        // screen.
        if (!isFinishing()) {
            handleProgress(true);
        }
    }

    @Override
    public void onDownloadFinishedWithError() {
        if (!isFinishing()) {
            handleProgress(false);
        }
    }

    @Override
    public void onDownloadFinishedWithSuccess(Uri data) {
        if (!isFinishing()) {
            handleProgress(false);
            // The downloaded invoice is opened only after the progress has been hidden.
            openFile(data);
        }
    }

    /**
     * Screen name supplied to the base activity.
     */
    @Override
    protected String getScreenName() {
        return "Transaction History View";
    }

    private void openFile(Uri data) {
        // The viewer gets the PDF MIME type and read access to the Uri; NO_HISTORY keeps it out of
        // the back stack once the user leaves it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(data, "application/pdf");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent chooser = Intent.createChooser(i, "Open Invoice");
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ParkingHistoryActivity.this, getString(R.string.invoice_open_failed_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 900) {
            if (grantResults.length > 0) {
                int grantResult = grantResults[0];
            }
        }
    }

}
