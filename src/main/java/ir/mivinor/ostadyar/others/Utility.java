package ir.mivinor.ostadyar.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

/**
 * این کلاس تعدادی از توابع کاربردی را برای مصارف عمومی در برنامه فراهم می‌آورد.
 */
public class Utility {

    /**
     * این متد کیبورد مجازی را مخفی می‌کند.
     *
     * @param activity شیء مربوط به اکتیویتی
     */
    public static void hideKeyboard(Activity activity){
        // Failures are printed and swallowed, so the caller never sees an exception.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            //check if no view has focus:
            View view = activity.getCurrentFocus();
            // With nothing focused, a new unattached View stands in so getWindowToken() has a
            // receiver.
            if (view == null) {
                view = new View(activity);
            }
            if (inputManager!=null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * این متد وظیفه دارد تا بر اساس وضعیت شبکه، حضور یا عدم حضور اینترنت در دستگاه را تشخیص دهد و
     * در نهایت نتیجه را بر گرداند.
     *
     * @param context یک شیء مربوط به کلاس Context
     * @return
     */
    public static Boolean isNetworkAvailable(Context context) {
        // Returns false when the connectivity service or an active network is missing, and true
        // only for a connected active network. The Boolean is never null.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager!=null) {
            activeNetworkInfo =  connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * وظیفه این متد آن است تا اعداد انگلیسی موجود در یک رشته را به
     * معادل فارسی آن‌ها تبدیل کند و هر چیز دیگری همانند همان باقی
     * بماند.
     * @param str_text رشته‌ای که اعداد آن باید تبدیل شوند
     * @return
     */
    public static String formatInternalNumbers(String str_text) {
        // Null in, null out.
        if (str_text == null)
            return null;

        StringBuilder result_string = new StringBuilder();
        char char_current;

        for (int i=0;i<str_text.length();i++) {
            char_current = str_text.charAt(i);
            // isDigit accepts any Unicode decimal digit, and Integer.valueOf parses those too. So
            // every digit, whatever its script, is rewritten one at a time in the "fa" locale. For
            // example, "A12" becomes "A" followed by two converted digits.
            if (Character.isDigit(char_current)) {
                int value = Integer.valueOf(String.valueOf(char_current));
                result_string.append(String.format(new Locale("fa"), "%d", value));
            } else {
                result_string.append(char_current);
            }
        }
        return result_string.toString();
    }

    /**
     * این متد یک رشته را در ورودی می‌گیرد و پس از اجرای الگوریتم SHA-256 روی
     * آن در نهایت نتیجه را بر می‌گرداند.
     * @param input یک رشته
     * @return نتیجهٔ اجرای الگوریتم SHA-256 روی رشتهٔ ورودی
     * @throws Exception تولید یک استثنا در هر صورت
     */
    public static String getSHA256(String input) throws Exception{
        StringBuilder sb = new StringBuilder();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // A null input throws NullPointerException. The "ascii" encoding replaces each non-ASCII
        // character with '?', so inputs that differ only in such characters give the same digest.
        md.update(input.getBytes("ascii"));
        byte[] digest = md.digest();

        for (int i = 0; i < digest.length; i++) {
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100).substring(1));
        }
        return sb.toString();
    }

    /**
     * این متد نسخه اندروید میزبان به صورت رشته را بر می‌گرداند.
     * @return
     */
    public static String getAndroidVersion() {
        String release = android.os.Build.VERSION.RELEASE;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // SDK_INT 28 with release "9" gives "Android SDK: 28 (9)".
        return "Android SDK: " + sdkVersion + " ("+release+")";
    }

    /**
     * این متد یک کادر گفت‌گو باز کرده و پیام‌های راهنما را به صورت یک لیست نمایش می‌دهد.
     * @param messages
     * @param activity
     */
    public static void showHelpDialog(ArrayList<String> messages, Activity activity) {
        // Delegates with a fixed default caption.
        showHelpDialog(messages, activity, "راهنمای کاربران");
    }

    /**
     * این متد یک کادر گفت‌گو باز کرده و پیام‌های راهنما را به صورت یک لیست نمایش می‌دهد.
     * @param messages
     * @param activity
     * @param title
     */
    public static void showHelpDialog(ArrayList<String> messages, Activity activity, String title) {
        // Any failure while building or showing the dialog ends in a short general-error toast
        // instead of an exception.
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(ir.mivinor.ostadyar.R.layout.dialog_help, null);

            // Forces right-to-left layout on the dialog view, independent of the device locale.
            ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);

            TextView caption = (TextView) dialogView.findViewById(ir.mivinor.ostadyar.R.id.dialog_caption);
            caption.setText(title);

            builder.setView(dialogView);
            // The dialog must exist before the close listener is set, since the listener captures
            // it. It is final so the anonymous class can use it.
            final AlertDialog alertDialog = builder.create();

            ListView listView = (ListView)dialogView.findViewById(ir.mivinor.ostadyar.R.id.listview_help_messages);

            ImageButton btnClose = (ImageButton)dialogView.findViewById(ir.mivinor.ostadyar.R.id.button_dialog_ok);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // Each message string becomes one row in the listview_help_message layout.
            ArrayAdapter adapter = new ArrayAdapter<>(activity, ir.mivinor.ostadyar.R.layout.listview_help_message, messages);
            listView.setAdapter(adapter);

            alertDialog.show();

        } catch (Exception e) {
            String message = activity.getString(ir.mivinor.ostadyar.R.string.error_message_failure_in_general);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * این متد وظیفه دارد تا کد نگارشی برنامه را باز گرداند.
     * @return
     */
    public static int getAppVersionCode() {
        final String year = "20";
        final String month = "5";
        final String day = "00";
        // Concatenates "20", "5" and "00" into "20500", giving 20500.
        return Integer.valueOf(year + month + day);
    }

    /**
     * این متد وظیفه دارد نگارش برنامه را به صورت رشته بر گرداند.
     * @return
     */
    public static String getAppVersionName() {
        final String year = "2";
        final String month = "5";
        final String day = "0";
        // Produces "2.5.0".
        return year + "." + month + "." + day;
    }

}
