/*
 * Stores small string values in private app files through the wrapped Context and reads them back.
 * The token, rate-prompt and counter helpers each use a fixed file name and go through writeToFile
 * and readFromFile. Both of those ignore I/O errors, so a failed read yields an empty string.
 */
package vee.HexWhale.LenDen.Utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Utilities {
    private Context mContext;

    public Utilities(FragmentActivity mActivity) {
        this.mContext = mActivity;
    }

    public Utilities(Context mActivity) {
        this.mContext = mActivity;
    }

    public void writeToFile(String data, String filename) {
        // MODE_PRIVATE replaces any existing content rather than appending, and try-with-resources
        // closes the writer.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(this.mContext.openFileOutput(filename, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        } catch (IOException e) {
        }
    }

    public String readFromFile(String fName) {
        String ret = "";
        try {
            // A missing file, as on first use, throws here and the catch below leaves the result
            // empty.
            InputStream inputStream = this.mContext.openFileInput(fName);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bf = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined without separators, so a stored "a\nb" reads back as "ab".
                while (true) {
                    String receiveString = bf.readLine();
                    if (receiveString == null) {
                        break;
                    }
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public String getAccesstoken() {
        return readFromFile("current_details");
    }

    public void setAccesstoken(String accessToken) {
        writeToFile(accessToken, "current_details");
    }

    public Boolean getRateFirstTime() {
        String rateFirstTime = readFromFile("rateFirstTime");
        // The prompt is marked as asked before the check, so only a call that finds the file empty
        // returns true.
        setRateFirstTime("asked");
        if (rateFirstTime.length() == 0) {
            return true;
        }
        return false;
    }

    public void setRateFirstTime(String time) {
        writeToFile(time, "rateFirstTime");
    }

    // Decrements the stored counter (starting from 4 when unset or invalid); true once it reaches zero.
    public Boolean getCount() {
        int count;
        // An unset, non-numeric, zero or negative stored value falls back to 4, so a fresh start
        // yields 3.
        String countF = isValidNumber(readFromFile("count")) ? readFromFile("count") : "4";
        count = Integer.parseInt(countF) - 1;
        writeToFile(count + "", "count");
        System.out.println("count" + count);
        // The sequence runs 3, 2, 1, 0. Zero is then read as invalid and restarts at 4, so every
        // fourth call returns true.
        if (count == 0) {
            return true;
        }
        return false;
    }

    public void setCount(int count) {
        writeToFile(count + "", "count");
    }

    // True only for strings that parse to an integer of at least 1.
    public static boolean isValidNumber(String num) {
        int result = 1;
        try {
            result = Integer.parseInt(num);
        } catch (Exception e) {
            result = 0;
        }
        if (result == 0) {
            return false;
        }
        if (result < 1) {
            return false;
        }
        return true;
    }
}
