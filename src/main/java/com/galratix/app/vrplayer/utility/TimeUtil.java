package com.galratix.app.vrplayer.utility;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.vrplayer.entity.GetServerTimeEntity;
import com.galratix.app.vrplayer.entity.connection.GetServerTimeConnection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 時刻ユーティリティクラス.
 */
public class TimeUtil {

    /** TAG. */
    private static final String TAG = "TimeUtil";

    /** 日本の標準時刻のTimeZone. */
    private static final TimeZone JST = TimeZone.getTimeZone("Asia/Tokyo");

    /** 現在時刻. */
    private static String currentTime;

    /**
     * Get Server Time Listener.
     */
    public interface TimeUtilListener {

        /**
         * Success Process.
         */
        void onFinished();

        /**
         * Error Process.
         * @param error
         */
        void onErrorResponse(VolleyError error);

        /**
         * Error Process.
         * @param error
         */
        void onErrorResponse(DmmApiError error);
    }

    /**
     * Constructor.
     */
    private TimeUtil() {
    }

    /**
     * A date string is converted to Calendar.
     *
     * @param strDateTime
     *            Date string
     * @return Calendar
     */
    public static Calendar convertString2Calendar(String strDateTime) {
        // Expects "yyyy-MM-dd HH:mm", and any seconds are ignored. Text without a space or with
        // fewer parts throws ArrayIndexOutOfBoundsException.
        String[] dateTime = strDateTime.split(" ");
        String[] dateSplit = dateTime[0].split("-");
        String[] timeSplit = dateTime[1].split(":");
        String year = dateSplit[0];
        String month = dateSplit[1];
        String date = dateSplit[2];
        String hour = timeSplit[0];
        String minute = timeSplit[1];
        Calendar cal = Calendar.getInstance(JST);
        // set leaves SECOND and MILLISECOND unchanged, so the result keeps the current time's
        // seconds and milliseconds. The fields are read in Japan time, as createSdf formats them,
        // and the month in the text is 1-based, hence the -1.
        cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), Integer.valueOf(hour),
                Integer.valueOf(minute));
        return cal;
    }

    /**
     * SimpleDateFormatのJST設定付き生成関数.<br>
     *
     * @see java.text.SimpleDateFormat#SimpleDateFormat(String)
     * @param textTemplate
     *            the given date format.
     * @return 生成されたSimpleDateFormat
     */
    public static DateFormat createSdf(String textTemplate) {
        // A new instance per call, as SimpleDateFormat is not thread-safe. Locale.US keeps digits
        // ASCII and makes E produce English weekday names such as Mon.
        DateFormat sdf = new SimpleDateFormat(textTemplate, Locale.US);
        sdf.setTimeZone(JST);

        return sdf;
    }

    /**
     * String型の日付をyyyy年MM月dd日 HH時に変換.
     *
     * @param strDate
     *            変換する日付
     * @return 変換後の日付
     */
    public static String dateConvertArchiveFormat(String strDate) {
        Calendar cal = convertString2Calendar(strDate);
        DateFormat dataFormat = createSdf("yyyy年MM月dd日 HH時");
        return dataFormat.format(cal.getTime());
    }

    /**
     * String型の日付を[yyyy/MM/dd]へ変換.
     *
     * @param strDate
     *            変換する日付
     * @return 変換後の日付
     */
    public static String dateConvertDayOnlyFormat(String strDate) {
        Calendar cal = convertString2Calendar(strDate);
        DateFormat dataFormat = createSdf("yyyy/MM/dd");
        return dataFormat.format(cal.getTime());
    }

    /**
     * String型の日付を[yyyy/MM/dd HH:mm]へ変換.
     *
     * @param strDate
     *            変換する日付
     * @return 変換後の日付
     */
    public static String dateConvertSlashFormat(String strDate) {
        Calendar cal = convertString2Calendar(strDate);
        DateFormat dataFormat = createSdf("yyyy/MM/dd HH:mm");
        return dataFormat.format(cal.getTime());
    }

    /**
     * 通信で取得した現在時刻を取得.
     *
     * @return 現在時刻
     */
    public static String getCurrentTime() {
        // Null until the first successful getServerTime.
        return currentTime;
    }

    /**
     * String型の日付を[M月d日(E) H時m分更新！]へ変換.
     *
     * @param strDate
     *            変換する日付
     * @return 変換後の日付
     */
    public static String getRankingUpdateTime(String strDate) {

        Calendar cal = convertString2Calendar(strDate);
        DateFormat sdf = createSdf("M月d日(E) H時m分更新！");
        String getDateString = sdf.format(cal.getTime());

        return getDateString;
    }

    /**
     * サーバーの時刻を取得する.
     *
     * @param context
     *            コンテキスト
     * @param listener
     *            結果通知先
     */
    public static void getServerTime(final Context context, final TimeUtilListener listener) {
        // Parameter Set
        HashMap<String, Object> parameters = new HashMap<>();

        // Connection Start
        GetServerTimeConnection<GetServerTimeEntity> nConnection = new GetServerTimeConnection<>(context,
                parameters,
                GetServerTimeEntity.class,
                new DmmListener<GetServerTimeEntity>() {
                    @Override
                    public void onResponse(GetServerTimeEntity response) {

                        // get current time
                        currentTime = response.currentDate;
                        // currentTime is already set, so the listener can read it through
                        // getCurrentTime. The error callbacks leave the previous value in place.
                        listener.onFinished();
                    }

                    @Override
                    public void onErrorResponse(DmmApiError err) {
                        listener.onErrorResponse(err);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });

        nConnection.connection();
    }

    /**
     * 現在時刻がサーバーの時刻と一致するかを判定する.
     *
     * @return サーバと時刻が一致するかどうか（分単位で比較）
     */
    public static boolean isSameTime() {
        Date clientTime = new Date();
        String timeFormat = "yyyy-MM-dd HH:mm";
        DateFormat timeDf = createSdf(timeFormat);
        String timeLine;
        try {
            // Null until getServerTime has succeeded, which gives false, as does unparseable text.
            if (currentTime != null) {
                timeLine = timeDf.format(clientTime);
                // DateFormat.parse(String) stops once the pattern is matched, so seconds in the
                // server value are ignored. Both sides go through the same JST formatter and are
                // compared to the minute. The server value is the one from the last successful
                // fetch.
                return timeLine.equals(timeDf.format(timeDf.parse(currentTime)));
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }
}
