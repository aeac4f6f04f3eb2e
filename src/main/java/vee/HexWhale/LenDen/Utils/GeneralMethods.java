/*
 * Three helpers that share no state. One turns a server timestamp into a relative age such as "2
 * hours ago". One turns a bitmap upright using the EXIF orientation tag of its source file. One
 * lays out a view and draws it into a new bitmap.
 */
package vee.HexWhale.LenDen.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralMethods {

    /**
     * Turns a server time, "yyyy-MM-dd HH:mm:ss", into a short text such as "5 mins ago"; a time
     * it can't read gives "".
     */
    public static String convertTime(String dateTime) {
        Date date;
        try {
            // Parsed in the device's default time zone. Locale.US keeps the digits readable
            // whatever the device language is. A null argument makes parse throw
            // NullPointerException, which the catch turns into "".
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
        // A time in the future is clamped to 0 seconds, so it reads "just now" instead of a
        // negative age.
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        if (seconds < 60) {
            return "just now";
        }
        // A month counts as 30 days and a year as 365 days.
        long[] steps = {60, 3600, 86400, 2592000, 31536000};
        String[] units = {"min", "hour", "day", "month", "year"};
        int i = steps.length - 1;
        // Steps down to the largest step that is no more than seconds. Since seconds is at least
        // 60 here, i stops at 0 at the latest. Example: 7200 s passes year, month and day, stops
        // at hour (3600), so n = 2 and the text is "2 hours ago".
        while (seconds < steps[i]) {
            i--;
        }
        long n = seconds / steps[i];
        return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
    }

    /**
     * Turns the picture upright by the EXIF orientation of the file it was read from.
     */
    public static Bitmap rotateImage(Bitmap bitmap, String path) {
        // Orientation values other than the three rotations, and a file whose EXIF can't be read,
        // leave degrees at 0 and the bitmap is returned as it is.
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new rotated bitmap with filtering on. The source bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Lays the view out at its own size and draws it into a bitmap, for example a map marker.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // AT_MOST with the screen size lets the view take its wrap size, capped at the screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The minimum of 1 keeps createBitmap from getting a zero width or height when the view
        // measures empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
