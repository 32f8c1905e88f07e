/*
 * Static Android helpers: shuffling the stored playlist through the content provider, building a
 * multi-file share intent, formatting how long ago something was added, and refreshing an Account
 * from the VK API on a background AsyncTask.
 */
package valreria.vkmuz.common;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import valreria.vkmuz.DB.contentprovider.ContractsPlayList;
import valreria.vkmuz.MuzApplication;
import valreria.vkmuz.R;
import valreria.vkmuz.connection.Account;

import com.perm.kate.api.KException;
import com.perm.kate.api.User;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class AndroidUtils {

    private static final String DATE_FORMAT = "dd MMM  HH:mm";

    /**
     * Gives every playlist row a new playorder from a shuffled 1..count permutation. Row ids are
     * read first and the cursor is closed before any update. Then one update per id takes the next
     * number from the front of the list; with 3 rows and list [2, 3, 1], the rows get 2, 3 and 1
     * in cursor order.
     */
    public static void shuffePlayList(Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContractsPlayList.CONTENT_URI, null, null, null, null);
        if (!CursorUtils.isEmpty(cursor)) {
            int count = cursor.getCount();
            ArrayList<Integer> list = CommonUtils.makeRandomList(count);

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ArrayList<Integer> ids = new ArrayList<Integer>();
            while (!cursor.isAfterLast()) {
                ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                cursor.moveToNext();
            }
            CursorUtils.safeClose(cursor);

            for (Integer id : ids) {
                ContentValues values = new ContentValues();
                values.put("playorder", list.get(0));
                list.remove(0);

                operations.add(ContentProviderOperation
                        .newUpdate(ContractsPlayList.CONTENT_URI)
                        .withSelection("_id = ?",
                                new String[] {
                                    String.valueOf(id)
                                }).withValues(values).build());

            }

            // Updates go in batches of 100, so 250 rows make batches of 100, 100 and 50. Each
            // batch commits alone, so a failure leaves earlier batches applied, and observers are
            // notified only when every batch succeeded. Exceptions are printed and swallowed.
            try {
                CommonUtils.applyBigTransactionPartially(operations, 100, context);
                contentResolver.notifyChange(ContractsPlayList.CONTENT_URI, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

        }
        CursorUtils.safeClose(cursor);
    }

    /**
     * Packs the given URIs as EXTRA_STREAM with type audio/mpeg and a fixed text, for sharing
     * several files at once.
     */
    public static Intent getShareIntent(ArrayList<Uri> uris) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String shareBody = "I shared this files with VKMuz";
        sharingIntent.setType("audio/mpeg");
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return sharingIntent;
    }

    /**
     * milis is in seconds since the epoch: it is multiplied by 1000 for the Date and compared with
     * now in seconds. Under a day old it gives a relative text: delta 45 gives 45 plus secsago,
     * 125 gives 2 minutes, 7300 gives 2 hours. Older times use the dd MMM HH:mm pattern in the
     * default locale. A timestamp in the future gives a negative delta and so a negative seconds
     * count.
     */
    public static String getAddedDate(long milis) {

        Date now = new Date();
        Date d = new Date(milis * 1000);
        long delta = now.getTime() / 1000 - milis;
        String res;
        if (delta < 86400) {
            if (delta < 60) {
                res = delta + " " + MuzApplication.getInstance().getString(R.string.secsago);
            } else if (delta < 60 * 60) {
                res = delta / 60 + " " + MuzApplication.getInstance().getString(R.string.minutesago);
            } else {
                res = delta / 3600 + " " + MuzApplication.getInstance().getString(R.string.hoursago);
            }

        } else {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            res = format.format(d);
        }
        return res;

    }

    public static void getUsertInfo(Account account, Context context, UserInfoReceivedCallBack callBack) {
        new UserInfoGetter(context, callBack).execute(account);
    }

    public static interface UserInfoReceivedCallBack {
        public void onReceived(Account account);
    }

    /**
     * The callback runs inside doInBackground, on the worker thread, and only when the API
     * returned at least one user; on any exception the stack trace is printed and the callback is
     * skipped.
     */
    private static class UserInfoGetter extends AsyncTask<Account, Void, Void> {
        private Context context;
        private UserInfoReceivedCallBack callBack;

        private UserInfoGetter(Context context, UserInfoReceivedCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        protected Void doInBackground(Account... params) {
            try {
                Account account = params[0];
                ArrayList<User> users = MuzApplication.getInstance().getVkApi()
                        .getUsers(null, "bdate,sex,photo_100");
                if (users.size() > 0) {
                    User u = users.get(0);
                    account.fill(u);
                    account.save(context);
                    if (callBack != null) {
                        callBack.onReceived(account);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (KException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
