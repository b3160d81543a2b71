/*
 * Feeds parking history rows and day headers to a sticky-header list and lets each row download
 * its invoice as a PDF. setData stores the list, and getView binds one recycled row per
 * transaction with a time range, plate, cost and optional discount. getHeaderId turns each start
 * time into a per-day id, and getHeaderView prints that day. Tapping a row's download icon checks
 * the transaction, storage and permission, animates the icon, then has downloadInvoice request the
 * PDF. The success listener writes the PDF to the app's Downloads folder and reports a content URI
 * to the optional DownloadProgressListener.
 */
package au.com.dalrobex.profileSubMenus.parkingHistory;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ImageViewCompat;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.api.StreamRequest;
import au.com.dalrobex.models.Transaction;

import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter for parking history, with sticky headers that group rows by calendar day.
 */
public class TransactionsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Holds a row's child views, stored as the row's tag when it is first inflated, so recycled
     * rows skip findViewById.
     */
    private static class TransactionsViewHolder {
        TextView transactionIdView;
        TextView zoneView;
        TextView time;
        TextView registrationView;
        TextView parkingDurationView;
        TextView parkingCostView;
        ImageView downloadView;

        LinearLayout discountLayoutView;
        LinearLayout originalCostLayoutView;

        TextView discountTextView;
        TextView originalCostView;
    }

    /**
     * Download callbacks: started just before the request is sent, then either a content URI for
     * the saved PDF or an error. Each call site checks for null, so the one-argument constructor
     * gets no callbacks.
     */
    public interface DownloadProgressListener {
        void onDownloadStarted();

        void onDownloadFinishedWithSuccess(Uri downloadedFileUri);

        void onDownloadFinishedWithError();
    }

    /**
     * 86,400 seconds; getView shows dates once a ticket spans twice this, 172,800 seconds.
     */
    private static final int SECONDS_IN_DAY = (60 * 60 * 24);
    /**
     * Public so the activity's permission-result handler can recognise the request made from a
     * row's download tap.
     */
    public static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 900;

    /**
     * Null until setData runs; getCount and getItem guard the null, while getView and the header
     * methods index it directly.
     */
    private List<Transaction> mList;
    private final BaseActivity mContext;
    private DownloadProgressListener mDownloadProgressListener;

    private static final int BREAK_ZONE_NAME_THRESHOLD_LENGTH = 4;

    public TransactionsAdapter(BaseActivity activity) {
        mContext = activity;
    }

    public TransactionsAdapter(BaseActivity activity, DownloadProgressListener downloadProgressListener) {
        mContext = activity;
        mDownloadProgressListener = downloadProgressListener;
    }

    public void setData(List<Transaction> list) {

        // At a font scale of 1.5 or more, a zone name longer than four characters is broken after
        // the fourth, so "ABCDEFG" becomes "ABCD" and "EFG" on two lines. Null and shorter names
        // are left alone. The Transaction objects in the given list are changed in place.
        if (mContext.getResources().getConfiguration().fontScale >= 1.5) {
            for (Transaction transaction : list) {
                String zoneName = transaction.getZoneName();
                if (zoneName != null && zoneName.length() > BREAK_ZONE_NAME_THRESHOLD_LENGTH) {
                    zoneName = zoneName.substring(0, BREAK_ZONE_NAME_THRESHOLD_LENGTH) + "\n" +
                            zoneName.substring(BREAK_ZONE_NAME_THRESHOLD_LENGTH);
                    transaction.setZoneName(zoneName);
                }
            }
        }

        mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        }
        return null;
    }

    public List<Transaction> getTransactionsList() {
        return mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransactionsViewHolder holder;

        // A row is inflated and its views cached only when no recycled view is offered; otherwise
        // the holder comes back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.template_parking_history, parent, false);

            holder = new TransactionsViewHolder();
            holder.transactionIdView = (TextView) convertView.findViewById(R.id.transactionid);
            holder.zoneView = (TextView) convertView.findViewById(R.id.zoneinfo);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.registrationView = (TextView) convertView.findViewById(R.id.licenseplate);
            holder.parkingDurationView = (TextView) convertView.findViewById(R.id.parkingduration);
            holder.parkingCostView = (TextView) convertView.findViewById(R.id.parkingcost);
            holder.downloadView = (ImageView) convertView.findViewById(R.id.download);
            holder.discountLayoutView = (LinearLayout) convertView.findViewById(R.id.discountLayout);
            holder.originalCostLayoutView = (LinearLayout) convertView.findViewById(R.id.originalCostLayout);
            holder.discountTextView = (TextView) convertView.findViewById(R.id.discount);
            holder.originalCostView = (TextView) convertView.findViewById(R.id.originalCost);

            convertView.setTag(holder);
        }
        else {
            holder = (TransactionsViewHolder) convertView.getTag();
        }

        final Transaction transaction = mList.get(position);

        holder.transactionIdView.setText(transaction.getExternalTransactionId());
        holder.zoneView.setText(transaction.getZoneName());

        // Both ends are read as local calendar fields from the start and end strings.
        Calendar calendar1 = getCalendar(transaction.getTicketStartTime());
        Calendar calendar2 = getCalendar(transaction.getTicketEndTime());

        // Different years show month, day and year at both ends. Within one year, a span of at
        // least two days shows time plus month and day, and anything shorter shows only hours and
        // minutes. For example, 22:00 to 01:00 the next day is 10,800 seconds, below 172,800, so
        // it reads "22:00 - 01:00".
        if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            String text = String.format("%s - %s",
                    getDisplayTimeYearly(calendar1), getDisplayTimeYearly(calendar2));
            holder.time.setText(text);
        } else if (secondsBetween(calendar1, calendar2) >= SECONDS_IN_DAY * 2) {
            String text = String.format("%s - %s",
                    getDisplayTimeMonthly(calendar1), getDisplayTimeMonthly(calendar2));
            holder.time.setText(text);
        } else {
            String text = String.format("%s - %s",
                    getDisplayTime(calendar1), getDisplayTime(calendar2));
            holder.time.setText(text);
        }

        // The state is appended only in the DalroBex version, as in the details dialog.
        holder.registrationView.setText(String.format(
                "%s%s",
                transaction.getLicencePlate(),
                mContext.isDalroBexVersion() ? " / " + transaction.getStateOfRegistration() : ""
        ));

        holder.parkingDurationView.setText(transaction.getDurationString());
        holder.parkingCostView.setText(transaction.getCostString(transaction.getParkingCost()));

        // A discount is shown only when its formatted cost string has non-zero digits, since all
        // non-digits are stripped before parsing. If that string reads $1.50, the digits give 150
        // and the discount and original-cost rows appear; if it reads 0.00, they give 0 and the
        // rows hide. Every branch sets visibility because a recycled row may carry the previous
        // row's state.
        if (transaction.getDiscount() != null && !transaction.getDiscount().isEmpty()) {
            if (Integer.parseInt(transaction.getCostString(transaction.getDiscount()).replaceAll("[\\D]", "")) != 0) {
                holder.discountTextView.setText(transaction.getCostString(transaction.getDiscount()));
                holder.originalCostView.setText(transaction.getCostString(transaction.getOriginalCost()));
                holder.discountLayoutView.setVisibility(View.VISIBLE);
                holder.originalCostLayoutView.setVisibility(View.VISIBLE);
            } else {
                holder.discountLayoutView.setVisibility(View.GONE);
                holder.originalCostLayoutView.setVisibility(View.GONE);
            }
        } else {
            holder.discountLayoutView.setVisibility(View.GONE);
            holder.originalCostLayoutView.setVisibility(View.GONE);
        }

        // The icon's tint is reset to the ID text's colors on every bind, so a recycled row does
        // not keep an earlier tint. The same colors are where the click animation ends.
        final ColorStateList originalColorState = holder.transactionIdView.getTextColors();
        ImageViewCompat.setImageTintList(holder.downloadView, originalColorState);

        holder.downloadView.setOnClickListener(v -> {
            // The position captured at bind time is looked up in the list as it stands when the
            // icon is tapped.
            int clickedPosition = position;
            List<Transaction> transactions = getTransactionsList();
            Transaction clickedTransaction = transactions.get(clickedPosition);
            Date endTimeObj = new Date();

            // download only for ended, zero-length or non-free transactions
            if (!(endTimeObj.compareTo(clickedTransaction.getEndtime()) > 0 ||
                    (clickedTransaction.getStarttime().compareTo(clickedTransaction.getEndtime()) == 0) ||
                    (clickedTransaction.getParkingCost().compareTo("0") != 0))) {
                return;
            }

            // With storage mounted and permission held, the icon flashes to the primary color and
            // fades back while the PDF is requested. Without permission, this tap only asks for
            // WRITE_EXTERNAL_STORAGE and starts no download.
            if (isExternalStorageAvailable()) {
                if (hasStoragePermission()) {
                    final ColorStateList primaryColorState = ColorStateList.valueOf(mContext.getResources().getColor(R.color.primary));
                    ImageViewCompat.setImageTintList((ImageView) v, primaryColorState);
                    animateDownloadImageView((ImageView) v, primaryColorState, originalColorState);
                    downloadInvoice(clickedTransaction.getExternalTransactionId());
                } else {
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION_REQUEST);
                }
            } else {
                Toast.makeText(mContext, R.string.transaction_download_storage_error, Toast.LENGTH_LONG).show();
            }
        });


        return convertView;
    }

    /**
     * End minus start in whole seconds, truncated by integer division and negative when the end is
     * earlier.
     */
    private Long secondsBetween(Calendar calendar1, Calendar calendar2) {
        long milliseconds1 = calendar1.getTimeInMillis();
        long milliseconds2 = calendar2.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        long seconds = diff / 1000;

        return seconds;
    }

    private String getDisplayTime(Calendar calendar) {
        DateFormat displayFormat = new SimpleDateFormat("HH:mm");
        return displayFormat.format(calendar.getTime());
    }

    private String getDisplayTimeYearly(Calendar calendar) {
        DateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.UK);
        return displayFormat.format(calendar.getTime());
    }

    private String getDisplayTimeMonthly(Calendar calendar) {
        DateFormat displayFormat = new SimpleDateFormat("HH:mm, MMM dd", Locale.UK);
        return displayFormat.format(calendar.getTime());
    }

    /**
     * Splits a string shaped like yyyy-MM-ddTHH:mm:ss by hand into a Calendar in the default time
     * zone. The month is reduced by one because Calendar months start at 0. A string without "T",
     * with missing parts or with non-numeric fields throws.
     */
    private Calendar getCalendar(String date) {

        String[] parts = date.split("T");
        String[] dateParts = parts[0].split("-");
        String[] timeParts = parts[1].split(":");

        Calendar calendar = Calendar.getInstance();

        int year = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);

        int hour = Integer.parseInt(timeParts[0]);
        int min = Integer.parseInt(timeParts[1]);
        int sec = Integer.parseInt(timeParts[2]);

        calendar.set(year, month - 1, day, hour, min, sec);

        return calendar;
    }

    /**
     * Used only for header text. Unlike getCalendar, it tolerates a null or malformed string by
     * returning the current time.
     */
    private Date getTimeFromString(String toParse) {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            cal.setTime(simpleDateFormat.parse(toParse));
        } catch (ParseException | NullPointerException e) {
            // unparsable input falls back to the current time
        }

        return new Date(cal.getTimeInMillis());
    }

    /**
     * SimpleDateFormat is not thread-safe, and this shared instance is used only by getHeaderView.
     * "EEEE" gives the full weekday name.
     */
    private static final SimpleDateFormat headerDateFormat = new SimpleDateFormat("dd MMM yyyy, EEEE", Locale.US);

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.history_header, parent, false);
        }

        TextView date = (TextView) convertView.findViewById(R.id.dateField);
        // The header prints the start day of the row at this position, and the list shows it above
        // each run of rows that share a header id.
        date.setText(headerDateFormat.format(getTimeFromString(mList.get(position).getTicketStartTime())));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The start time is parsed as in getTimeFromString, so a header's id and its printed day
        // come from the same date. Day 45 of year Y gives Y*1000 + 45, and a day of the year never
        // reaches 1000, so two different days cannot share an id.
        Calendar calendar = Calendar.getInstance();

        String date = mList.get(position).getTicketStartTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            calendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        // The year and the day of the year are combined, so each calendar day gets its own header
        // id. If parsing fails, the id is today's.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * onDownloadStarted is called before the request is sent. With no saved session token, null is
     * passed to DalroBexApi.
     */
    private void downloadInvoice(final String transactionId) {

        // The session token is read from the userDetails preferences, and DalroBexApi builds the
        // PDF request for this transaction ID.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        String sessionToken = sharedPreferences.getString("sessionToken", null);
        DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);

        // The error handling given here matches the handling given to sendRequestForBytes below: a
        // toast plus an error callback.
        StreamRequest request =
                dalroBexApi.getTransaction(getTransactionDownloadSuccessListener(transactionId), error -> {
                    Toast.makeText(mContext, R.string.download_invoice_failed_message, Toast.LENGTH_LONG).show();
                    if(mDownloadProgressListener != null) {
                        mDownloadProgressListener.onDownloadFinishedWithError();
                    }
                }, transactionId, "PDF");

        if(mDownloadProgressListener != null) {
            mDownloadProgressListener.onDownloadStarted();
        }
        // The adapter's class name tags the request, so Volley can find or cancel this adapter's
        // requests together by tag.
        request.setTag(getClass().getName());
        mContext.sendRequestForBytes(request, getTransactionDownloadSuccessListener(transactionId), error -> {
            Toast.makeText(mContext, R.string.download_invoice_failed_message, Toast.LENGTH_LONG).show();
            if(mDownloadProgressListener != null) {
                mDownloadProgressListener.onDownloadFinishedWithError();
            }
        }, BaseActivity.DEVICE_SESSION);
    }

    /**
     * A new listener is built on each call. A null body is ignored without telling the progress
     * listener, and any other body is saved as invoice_<transactionId>.pdf.
     */
    private Response.Listener<byte[]> getTransactionDownloadSuccessListener(final String transactionId) {
        return response -> {
            if (response != null) {
                saveFileToDownloadsDirectoryAndOpen(response, "invoice_" + transactionId + ".pdf", transactionId);
            }
        };
    }

    /**
     * Writes to the app's own external Downloads directory and replaces a file with the same name.
     * When storage or permission is missing, it returns silently and the listener is not told.
     * When the delete or the write fails, an error is shown and the listener is told.
     */
    private void saveFileToDownloadsDirectoryAndOpen(final byte[] data, String filename, String transactionId) {

        if (!isExternalStorageAvailable()) {
            return;
        }
        else if(!hasStoragePermission()) {
            return;
        }

        File downloadDir;
        File downloadFile;

        downloadDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloadFile = new File(downloadDir, filename);
        if (downloadFile.exists()) {
            if (!downloadFile.delete()) {
                // an existing file that cannot be removed is not overwritten
                Toast.makeText(mContext, R.string.download_invoice_failed_message, Toast.LENGTH_LONG).show();
                if(mDownloadProgressListener != null) {
                    mDownloadProgressListener.onDownloadFinishedWithError();
                }
                return;
            }
        }
        // Try-with-resources closes the stream whether the write succeeds or throws.
        try (OutputStream outputStream = new FileOutputStream(downloadFile)) {
            outputStream.write(data);
            outputStream.flush();
        }
        catch (IOException e) {
            Toast.makeText(mContext, R.string.download_invoice_failed_message, Toast.LENGTH_LONG).show();
            if(mDownloadProgressListener != null) {
                mDownloadProgressListener.onDownloadFinishedWithError();
            }
            return;
        }

        if(mDownloadProgressListener != null) {
            // The authority, the package name plus ".provider", must match a FileProvider declared
            // for the app. The content URI lets other apps open the file. No URI is built when
            // there is no listener.
            Uri fileURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", downloadFile);
            mDownloadProgressListener.onDownloadFinishedWithSuccess(fileURI);
        }
    }

    private boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Above Q the write permission is treated as held; on Q and below the runtime grant is
     * checked.
     */
    private boolean hasStoragePermission() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return true;
        }

        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Interpolates the tint from the start list's default color to the end list's over one second,
     * reapplying it to the icon on each frame. getView passes primary then the original text
     * color, so the icon fades back.
     */
    private void animateDownloadImageView(final ImageView downloadView, ColorStateList startColor, ColorStateList endColor) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor.getDefaultColor(), endColor.getDefaultColor());
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(animation -> {
            ColorStateList colorStateList = ColorStateList.valueOf((Integer) animation.getAnimatedValue());
            ImageViewCompat.setImageTintList(downloadView, colorStateList);
        });

        valueAnimator.start();
    }
}
