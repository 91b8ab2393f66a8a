/*
 * Collects stateless helpers for date strings, screen measurements, network status and simple JSON
 * building. The date helpers create a fresh SimpleDateFormat on every call. Parsing failures are
 * logged or printed and turned into an empty string, null or zero rather than thrown.
 * getDateFormat picks a pattern from the text itself, and getIntervalDay relies on it so that each
 * date may come in its own style.
 */
package cn.org.bjca.sdk.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommUtils {

    public static final String DATE_FORMAT_YEAR_CHINESE = "yyyy年MM月dd日";// 日期格式（用于制证显示）
    public static final String DATE_FORMAT_YEAR_CHINESE_HOURS = "yyyy年MM月dd日 HH:mm:ss";// 日期格式（用于制证显示）
    public static final String DATE_FORMAT_YEAR_ENGLISH = "yyyy-MM-dd";
    public static final String DATE_FORMAT_YEAR_ENGLISH_HOURS = "yyyy-MM-dd HH:mm:ss";

    public static String DateFormat(String format, Date date) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Parses and re-formats with the same pattern, which normalizes the text, for example by
     * padding a one-digit month to two digits. An unparsable string yields an empty string.
     */
    public static String StringFormat(String format, String strTime) {
        String dateFormat = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            Date date = formatter.parse(strTime);
            dateFormat = formatter.format(date);
        } catch (ParseException e) {
            Logs.e("日期格式转换异常->" + strTime + "->" + format, e);
        }
        return dateFormat;
    }

    /**
     * strDay2-strDay1 的天数
     *
     * @param strDay1
     * @param strDay2
     * @return
     */
    public static int daysBetween(String strDay1, String strDay2) {
        // Both strings must match the Chinese day pattern; if either fails to parse, the result is
        // 0. The millisecond gap is divided by 86,400,000 and truncated, so a second day three
        // days after the first gives 3, and the reverse order gives -3.
        long betweenDays = 0;
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat(DATE_FORMAT_YEAR_CHINESE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayFormat.parse(strDay1));

            long time1 = calendar.getTimeInMillis();
            calendar.setTime(dayFormat.parse(strDay2));
            long time2 = calendar.getTimeInMillis();
            betweenDays = (time2 - time1) / (1000 * 3600 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) betweenDays;
    }

    /**
     * 需要解析一次时间，用于对比时间先后的，得获取真正的时间所以格式需要正确
     *
     * @param format
     * @param data
     * @return
     */
    public static Date getDate(String format, String data) {
        // Returns null when the text does not match, so callers must check before comparing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            return simpleDateFormat.parse(data);
        } catch (ParseException e) {
            Logs.e("日期格式转换异常->" + format + "->" + data, e);
        }
        return null;
    }

    /**
     * Chooses by marker characters. "年" means the Chinese pattern, with time if a ':' is present.
     * Otherwise a '-' means the English pattern, again with time when there is a ':'. Text with
     * neither falls back to the Chinese day pattern. A null date throws.
     */
    public static String getDateFormat(String date) {
        String format;
        if (date.contains("年")) {
            if (date.contains(":")) {
                format = DATE_FORMAT_YEAR_CHINESE_HOURS;
            } else {
                format = DATE_FORMAT_YEAR_CHINESE;
            }
        } else {
            if (date.contains("-")) {
                if (date.contains(":")) {
                    format = DATE_FORMAT_YEAR_ENGLISH_HOURS;
                } else {
                    format = DATE_FORMAT_YEAR_ENGLISH;
                }
            } else {
                format = DATE_FORMAT_YEAR_CHINESE;
            }
        }
        return format;
    }

    /**
     * 方法 前一个时间到第二个时间的时间段
     *
     * @return
     */
    public static long getIntervalDay(String startDate, String endDate) {
        // Each argument is parsed with its own detected pattern. The result is endDate minus
        // startDate in whole days, truncated toward zero, so a 30-hour gap gives 1. A parse
        // failure on either side gives 0.
        long betweenDays = 0;
        try {
            String format = getDateFormat(endDate);
            SimpleDateFormat dayFormat = new SimpleDateFormat(format);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayFormat.parse(endDate));
            long time1 = calendar.getTimeInMillis();

            format = getDateFormat(startDate);
            dayFormat = new SimpleDateFormat(format);
            calendar.setTime(dayFormat.parse(startDate));
            long time2 = calendar.getTimeInMillis();
            betweenDays = (time1 - time2) / (1000 * 3600 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return betweenDays;
    }
 
    /**
     * Adds 0.5 before truncating to round to the nearest dip: 100 px at density 3.0 is 33.33,
     * which becomes 33.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取当前系统时间
     */
    public static String getSysTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 判断网络的可用性
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any reported network is CONNECTED; a missing service or an empty
        // list gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    //判断当前网络状态是否为连接状态
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Map转json
     *
     * @param params
     * @return
     */
    public static String hashMapToJson(HashMap<String, String> params) {
        // Every value is quoted, so numbers become JSON strings, and a null key or value becomes
        // the text "null". The last comma is cut off: one entry a=1 gives {"a":"1"}, and an empty
        // map gives {}.
        String json = "{";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            json += JSONObject.quote(String.valueOf(entry.getKey())) + ":";
            json += JSONObject.quote(String.valueOf(entry.getValue())) + ",";
        }
        int lastIndex = json.lastIndexOf(",");
        if (lastIndex < 0) {
            return json + "}";
        }
        return json.substring(0, lastIndex) + "}";
    }

    /**
     * Scales whichever screen side is longer (width when they are equal), so the result does not
     * change with orientation: on a 1080 by 1920 screen, 0.5 gives 960.
     */
    public static int setHeight(Context context, double height) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        double hig = wm.getDefaultDisplay().getHeight();
        double wid = wm.getDefaultDisplay().getWidth();
        if (hig > wid) {
            hig *= height;
        } else {
            hig = wid * height;
        }
        return (int) hig;
    }

    /**
     * Mirrors setHeight on the shorter side: on a 1080 by 1920 screen, 0.8 gives 864.
     */
    public static int setWidth(Context context, double width) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        double hig = wm.getDefaultDisplay().getHeight();
        double wid = wm.getDefaultDisplay().getWidth();
        if (hig > wid) {
            wid *= width;
        } else {
            wid = hig * width;
        }
        return (int) wid;
    }
}
