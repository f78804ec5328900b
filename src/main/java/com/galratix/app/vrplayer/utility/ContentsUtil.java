/*
 * Works out when a listed content item can be played, for download and for streaming, and turns
 * the result into display text; it also builds and stores resume-position records. getExpireInfo
 * is the hub. getDownloadExpire and getStreamExpire pick a raw expiry value from the entry, and
 * getExpireDate turns it into a "y-M-d H:m:s" string or the indefinite marker. isEnableExpire and
 * isWatchable then add the sale-window and watchable flags. isExpire and getDigitalPlayExpire read
 * that string map, and dates move between strings and Calendar through DmmDate.convertDate and the
 * convertExpire formatters. Every member is static and the class holds no mutable state of its
 * own.
 */
package com.galratix.app.vrplayer.utility;

import android.content.Context;
import android.net.Uri;

import com.galratix.app.base.Define;
import com.galratix.app.common.DmmCommonUtil;
import com.galratix.app.common.DmmDate;
import com.galratix.app.vrplayer.database.ResumeContentsDao;
import com.galratix.app.vrplayer.entity.ResumeContentsEntity;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContents;
import com.galratix.app.vrplayer.entity.connection.GetListEntityContentsV2;
import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * コンテンツ有効期限系Utilクラス
 */
public final class ContentsUtil {

    // TAG
    private static final String TAG = ContentsUtil.class.getSimpleName();

    // 参照メソッド用日付データ位置
    private static final String DATEPOS = " ";
    // 参照メソッド用時間データ位置
    private static final String TMIEPOS = ":";
    // 時間上限値データ
    private static final int[] LIMIT_HOUER = {23, 59, 59};
    // 期限(日付)区切り文字
    private static final String DAYPOS = "-";
    // 無期限文字列
    private static final String INDEFINITE_FLG = "999";
    // shopName:all
    private static final String SHOP_STR_ALL = "all";
    // 改行コード文字列
    private static final String LINE_FEED_CODE_STR = "\n";

    // プレイ期限キー
    public static final String KEY_EXPIREINFO_DOWNLOAD_EXPIRE = "download_expire";
    /**
     * Keys of the map returned by getExpireInfo; all values are strings, and the two flags are
     * stored as "true" or "false" from Boolean.toString.
     */
    public static final String KEY_EXPIREINFO_STREAM_EXPIRE = "stream_expire";
    public static final String KEY_EXPIREINFO_LIVE_EXPIRE = "live_expire";
    public static final String KEY_EXPIREINFO_UNPRODUCT_FLAG = "unproduct_flag";
    public static final String KEY_EXPIREINFO_WATCHABLE_FLAG = "watchable_flag";

    /**
     * Display texts built by getDigitalPlayExpire and getReservedContentsString; the _FMT variants
     * take the formatted date (and, for RSV_FMT_V2, an hour string) as %s arguments.
     */
    public static final String EXPIRE_INDEFINITE = "無期限";
    public static final String EXPIRED = "期限切れ";
    public static final String EXPIRE_TITLE_LIVE_FMT = "ライブ配信日 %s";
    public static final String EXPIRE_TITLE_RSV_FMT = "%s　１０：００～配信予定";
    public static final String EXPIRE_TITLE_RSV_FMT_V2 = "%s　%s～配信予定";
    public static final String EXPIRE_TITLE_DL = "ダウンロード期限";
    public static final String EXPIRE_TITLE_DL_FMT = "ダウンロード期限：%s";
    public static final String EXPIRE_TITLE_ST = "ストリーミング期限";
    public static final String EXPIRE_TITLE_ST_FMT = "ストリーミング期限：%s";
    public static final String EXPIRE_TITLE_ISUNPRODUCT = "商品取り扱い終了の為、ご利用できません。";

    /**
     * Private so the class cannot be instantiated; it only groups static helpers.
     */
    private ContentsUtil(){

    }

    /**
     * 日付文字列からCalendarオブジェクト作成設定
     * @param dbDate 日付文字列
     * @return Calendarオブジェクト
     */
    public static Calendar convertDate( String dbDate ) {
        // String-to-Calendar parsing in this class goes through DmmDate.convertDate, either here
        // or directly, so the accepted input layout is whatever DmmDate accepts.
        return DmmDate.convertDate(dbDate);
    }

    /**
     * Calendarオブジェクトから日付文字列を生成
     * @param cal Calendarオブジェクト
     * @return 日付文字列
     */
    public static String convertExpireDate( final Calendar cal ) {
        if (cal!=null) {
            // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so the fifth
            // of January prints as "<year>-1-5".
            return String.format(Locale.JAPANESE, "%d-%d-%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }

    /**
     * Calendarオブジェクトから日付文字列を生成
     * @param cal Calendarオブジェクト
     * @return 日付文字列
     */
    public static String convertExpireDbDate( final Calendar cal ){
        if (cal!=null) {
            // Same unpadded layout with a time added: 9:05:00 prints as "9:5:0". getExpireDate
            // uses this to turn "now" or an end Calendar into the string form it passes back to
            // convertDate.
            return String.format(Locale.JAPANESE, "%d-%d-%d %d:%d:%d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        }
        return null;
    }

    /**
     * 期限用_日付文字列生成
     * @param cal 表示用日付
     * @return 日付文字列
     */
    public static String convertExpireStr( Calendar cal ){
        if (cal!=null) {
            // Japanese display form "<year>年<month>月<day>日", with the month again shifted from
            // zero-based; null in gives null out.
            return String.format(Locale.JAPANESE, "%d年%d月%d日",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }

    /**
     * 日数差の取得
     * @param from 開始日
     * @param to 終了日
     * @return 日数差
     */
    public static int differenceDays( Calendar from, Calendar to ){
        // Whole days between the two instants, truncated toward zero by integer division of
        // milliseconds: 36 hours gives 1 and minus 36 hours gives -1; both arguments must be
        // non-null.
        Date toDate = to.getTime();
        Date fromDate = from.getTime();
        return (int) ((toDate.getTime() - fromDate.getTime()) / 86400000L);
    }

    /**
     * 再生プレイチェック
     * @param stEnable 開始日付文字列
     * @param enEnable 終了日付文字列
     * @param now 現在の日付
     * @return 再生可能な場合：true / 再生不可：false
     */
    public static Boolean isEnableExpire( String stEnable, String enEnable, Calendar now ){
        // An empty start or end falls back to now itself, and because both tests below are strict
        // before() checks, now.before(now) is false, so an empty bound always yields false.
        Calendar calFrom = ! DmmCommonUtil.isEmpty(stEnable) ? convertDate(stEnable) : now;
        Calendar calTo = ! DmmCommonUtil.isEmpty(enEnable) ? convertDate(enEnable) : now;
        boolean expire = false;
        // 期限開始後の場合
        if (calFrom.before(now)) {
            // 期限終了前？
            if (now.before(calTo)) {
                expire = true;
            }
        }
        return expire;
    }

    /**
     * 再生アクセス用日付取得
     * 購入日とプレイ開始日の遅い方
     * @param gle コンテンツ情報
     * @return コンテンツ開始時間
     */
    private static String getPlayStartDate(GetListEntityContents gle){
        // Picks the later of playBegin and purchaseDate, returned as the original string rather
        // than a reformatted one.
        GetListEntityContents.Contents cont = gle.contents;
        String playAccDate = cont.playBegin;
        String purchaseDate = cont.purchaseDate;
        // プレイ期限開始値がない場合
        if(playAccDate == null){
            // Without a play start the purchase date is returned unparsed, even if it is itself
            // null.
            return purchaseDate;
        } else {
            // 期限日付を比較して判定処理
            Calendar calPlayStart = convertDate(playAccDate);
            Calendar calPurchase = convertDate(purchaseDate);
            // On a tie after() is false, so the purchase date wins.
            if(calPlayStart.after(calPurchase)) {
                return playAccDate;
            } else {
                return purchaseDate;
            }
        }
    }

    /**
     * ストリーム再生期限の取得
     * @param gle コンテンツ情報
     * @return ストリーム期限
     */
    private static String getStreamExpire(GetListEntityContents gle){
        // When contents.streamExpire is the indefinite marker, the result is the marker; otherwise
        // contents.expire is tried first, then licenceExpireDate, then the raw streamExpire value.
        String streamExpire = null;
        Map<String, Boolean> parsedType = getTargetDevice(gle);
        // ストリーム再生対象ではない場合、ストリーム期限は取得しない
        if(parsedType == null){
            return null;
        }

        streamExpire = (INDEFINITE_FLG.equals(gle.contents.streamExpire) ? INDEFINITE_FLG : gle.contents.expire);
        if(!DmmCommonUtil.isEmpty(streamExpire)){
            return streamExpire;
        }else if(INDEFINITE_FLG.equals(gle.contents.streamExpire)){
            return INDEFINITE_FLG;
        }else if(!DmmCommonUtil.isEmpty(gle.contents.licenceExpireDate)){
            return gle.contents.licenceExpireDate;
        }else {
            return gle.contents.streamExpire;
        }
    }

    /**
     * ダウンロード再生期限の取得
     * @param gle コンテンツ情報
     * @return ダウンロード期限
     */
    private static String getDownloadExpire(GetListEntityContents gle){
        String downloadExpire = null;
        Map<String, Boolean> parsedType = getTargetDevice(gle);
        boolean expiredFlg = false;
        // ダウンロード再生対象の場合
        if(parsedType != null && parsedType.get(Define.PlayType.download.toString())){
            // An empty licenseExpireOnPurchase means no purchase-bound limit, so the marker is
            // used; otherwise the generic expire value is used.
            downloadExpire = DmmCommonUtil.isEmpty(gle.contents.licenseExpireOnPurchase) ? INDEFINITE_FLG : gle.contents.expire;
            // 例外対象ショップの場合はダウンロード期限を使用
            expiredFlg = isGetExceptExpireFloor(gle.contents.shopName);
            if (expiredFlg){
                downloadExpire = gle.contents.downloadExpire;
            }
            // 期限が取得できない場合は無期限
            if (downloadExpire == null){
                downloadExpire = INDEFINITE_FLG;
            }
        }
        // Null when the entry has no target map or download is not enabled for it.
        return downloadExpire;
    }


    /**
     * 期限値(文字列)から期限日付文字列の取得
     * @param strExpireValue 期限値(日付型文字列)
     * @param gle コンテンツ情報
     * @param downloadExpire 開始日時の時間を使用する場合：true
     * @param now 現在時間
     * @return 期限日付文字列
     */
    private static String getExpireDate( String strExpireValue, GetListEntityContents gle, Boolean downloadExpire, Calendar now ){
        // Returns null for an empty or "0" value, the marker (or a concrete end time) for the
        // indefinite marker, and otherwise "<y-M-d> 23:59:59" built from a day count or a date.
        String playAccDate = getPlayStartDate(gle);
        String expireStr = null;
        // 期限値がない場合
        if(DmmCommonUtil.isEmpty(strExpireValue)){
        }
        // 無期限？
        else if(INDEFINITE_FLG.equals(strExpireValue)){
            // Marker values keep the marker unless the entry's end time falls before the fixed cap
            // below and the computed expire date does not pass that end.
            expireStr = INDEFINITE_FLG;
            // 2038-01-01 10:00:00までは無期限枠
            Calendar calIndLimit = convertDate("2038-01-01 10:00:00");
            Calendar calEnd;
            if(DmmCommonUtil.isEmpty(gle.contents.end)){
                // Without an explicit end, now is formatted and parsed back, so the comparison
                // uses a second-precision copy of the current time.
                calEnd = convertDate(convertExpireDbDate(now));
            }else{
                calEnd = convertDate(gle.contents.end);
            }
            // 終了日時が期限日以降の場合は終了日時を期限とする
            if(calIndLimit.after(calEnd)){
                // getExpireLimitDate returns null for an empty expire value, so this path needs
                // contents.expire to be non-empty; the computed date carries time 23:59:59.
                Calendar calDate = getExpireLimitDate(playAccDate, gle.contents.expire, false);
                if(!calDate.after(calEnd)){
                    // The end is used when the expire date is on or before it, so the shorter
                    // limit is shown instead of the marker.
                    expireStr = convertExpireDbDate(calEnd);
                }
            }
        }
        // 期限値が0の場合
        else if(DmmCommonUtil.isEmpty(strExpireValue) || "0".equals(strExpireValue)) {
        }
        // 以上以外は日付で期限処理
        else{
            // 期限値(文字列)を日付変換
            Calendar calDate;
            // 日付でない場合は日数として加算
            if(!isDateStr(strExpireValue)){
                // A non-date value is read as a number of days from the play start: a value of 30
                // from the first of April gives the first of May, shown as "<year>-5-1 23:59:59".
                // Text that is neither a date nor an integer makes parseInt throw.
                calDate = convertDate( playAccDate );
                calDate.add(Calendar.DATE, Integer.parseInt(strExpireValue));
            } else {
                // The time of day chosen by the downloadExpire flag is not kept, because only the
                // date part of calDate goes into the string below.
                calDate  = getExpireLimitDate(playAccDate, gle.contents.expire, downloadExpire);
            }

            // calDate is null when getExpireLimitDate finds no expire value or, with the flag set,
            // no start time; expireStr then stays null.
            if (null != calDate){
                // 表示用文字列を生成
                expireStr = String.format( Locale.US, "%s %s:%s:%s",
                        convertExpireDate( calDate ),
                        LIMIT_HOUER[0], LIMIT_HOUER[1], LIMIT_HOUER[2]);
            }
            // 期限が2038-01-01の場合は無期限
            if(!DmmCommonUtil.isEmpty(strExpireValue) && gle.contents.expire.equals("2038-01-01")){
                // An expire value equal to the cap date is shown as the marker; contents.expire
                // must be non-null here, since equals is called on it.
                expireStr = INDEFINITE_FLG;
            }

        }

        return expireStr;
    }



    /**
     * 配信期限チェック
     * @param date 配信日付
     * @param calendra 比較日付
     * @return 比較日付が配信日付より後の場合：true / その他：false
     */
    public static boolean isDistributionExpire( String date, String calendra ){
        // True only when the second date is strictly later than the first; equal dates give false.
        Calendar distributionDate = convertDate(date);
        Calendar contetsExpireDate = convertDate(calendra);
        return (contetsExpireDate.compareTo(distributionDate)>0);
    }

    /**
     * 配信可能チェック
     * @param sttDate 配信開始日
     * @param endDate 配信終了日
     * @param extDate 現在日付
     * @return 配信中の場合：true / その他：false
     */
    public static boolean isLiveOpen(String sttDate,String endDate,String extDate) {
        // All three strings are parsed by DmmDate; the current date comes in as a string rather
        // than a Calendar.
        Calendar today = DmmDate.convertDate( extDate );
        Calendar start = DmmDate.convertDate( sttDate );
        Calendar end   = DmmDate.convertDate( endDate );

        // 現在日付が配信開始日以降か判定
        boolean isStart = (today.compareTo(start)> 0) || (today.compareTo(start) >= 0);

        // 現在日付が配信終了日を超えていないか判定
        boolean isEnd   = today.compareTo(end) > 0;

        // 配信開始を返却
        return isStart && isEnd==false;
    }

    /**
     * VRチャンネル予約判定
     * @param releaseDate 配信日付
     * @param currentDate 現在日付
     * @return 配信日付が現在日付より後の場合：true / その他：false
     */
    public static boolean isVRChReserved(String releaseDate, String currentDate) {
        // Reserved only when the release is strictly later than the current date.
        Calendar current = DmmDate.convertDate( currentDate );
        return DmmDate.convertDate( releaseDate ).compareTo(current) > 0;
    }

    /**
     * 日付フォーマットチェック
     * @param strExpireDbDate 期限値
     * @return 日付文字列の場合：true / その他：false
     */
    public static boolean isDateStr( String strExpireDbDate ){
        // Null or empty values are not dates, so getExpireDate never sends them down the date
        // path.
        if(strExpireDbDate == null || strExpireDbDate.isEmpty()){
            return false;
        }
        // 0指定日通過(無期限相当)
        if(strExpireDbDate.equals("0000-00-00")) {
            // This literal is accepted before parsing, since a non-lenient parser would reject a
            // zero month and day.
            return true;
        }

        DateFormat sdf = TimeUtil.createSdf("yyyy-MM-dd");
        // Non-lenient parsing rejects out-of-range fields such as month 13;
        // DateFormat.parse(String) reads from the start of the text and ignores any trailing part,
        // so "y-M-d H:m:s" strings also pass.
        sdf.setLenient(false);
        // Dateが生成される場合は日付データ
        try {
            sdf.parse(strExpireDbDate);
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 再生可否取得
     * @param strExpireDbDate プレイ期限
     * @param currentCalendar 現在日時
     * @return 再生可否(再生可能 true)
     */
    public static boolean isWatchable( String strExpireDbDate, Calendar currentCalendar ){
        // 無期限判定
        if(INDEFINITE_FLG.equals(strExpireDbDate)){
            // The marker is watchable whatever the current time.
            return true;
        }
        // 日付フォーマットしたデータの場合
        else if(!DmmCommonUtil.isEmpty(strExpireDbDate)) {
            // 期限日付を取得
            Calendar expDate = convertDate(strExpireDbDate);
            // 期限切れでない場合
            if(currentCalendar.before(expDate)) {
                // Strictly before the expiry instant; at or after it the method falls through to
                // false. Null and empty values also end up false.
                return true;
            }
            // 期限切れ
            else {
                // 本日の期限？
                if(currentCalendar.before(currentCalendar)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 期限切れの取得
     * @param downloadPlay ダウンロード：true
     * @param gle コンテンツ情報
     * @param currentDate 現在日付
     * @return 期限切れの場合：true / 期限内の場合：false
     */
    public static boolean isExpire( boolean downloadPlay, GetListEntityContents gle, String currentDate ){
        // Builds the full expiry map with the parsed current date and takes the stream or the
        // download value, so a missing value counts as expired.
        Calendar currentCalendar = DmmDate.convertDate( currentDate );
        Map<String, String> expireInfo = ContentsUtil.getExpireInfo(gle, currentCalendar);
        String strExpireValue = expireInfo.get(!downloadPlay ? KEY_EXPIREINFO_STREAM_EXPIRE : KEY_EXPIREINFO_DOWNLOAD_EXPIRE);
        boolean expiredPlayDate = ! isWatchable(strExpireValue, currentCalendar);
        return expiredPlayDate;
    }

    /**
     * 期限切れの取得
     * @param strExpireDbDate 期限値
     * @param currentDate 現在日付
     * @return 期限切れの場合：true / 期限内の場合：false
     */
    public static boolean isExpire( String strExpireDbDate, String currentDate ){
        Calendar currentCalendar = DmmDate.convertDate( currentDate );
        // Same test on a raw expiry string, without building the map.
        boolean expiredPlayDate = ! isWatchable( strExpireDbDate, currentCalendar );
        return expiredPlayDate;
    }

    /**
     * 視聴可能期限(有効期限・視聴期限)の取得
     * @param context コンテンツ情報
     * @param nowCal 現在時刻
     * @return 有効期限:stream_expire / 視聴期限:download_expire
     *           unproduct_flag: true(商品取り扱い終了), false: フラグfalse
     */
    public static Map<String, String> getExpireInfo(GetListEntityContents context, Calendar nowCal){
        // The two expiry values are computed independently by the getExpireDate pipeline; the
        // unproduct flag is the inverse of the begin/end sale window, and the watchable flag looks
        // only at the download value.
        Map<String, String> expireInfo = new HashMap<>(); // 有効期限・視聴期限情報取得

        Boolean isGbandai = Boolean.FALSE;
        // One shop name switches getExpireLimitDate to the start-time-of-day variant for both
        // download and stream values.
        if("gbandai".equals(context.contents.shopName)){
            isGbandai = Boolean.TRUE;
        }

        // 視聴期限
        String playDate = getExpireDate(getDownloadExpire(context), context, isGbandai, nowCal);
        expireInfo.put(KEY_EXPIREINFO_DOWNLOAD_EXPIRE, playDate);

        expireInfo.put(KEY_EXPIREINFO_STREAM_EXPIRE, getExpireDate(getStreamExpire(context), context, isGbandai, nowCal));
        expireInfo.put(KEY_EXPIREINFO_UNPRODUCT_FLAG, Boolean.toString(
                        !isEnableExpire(context.contents.begin, context.contents.end, nowCal)));
        expireInfo.put(KEY_EXPIREINFO_WATCHABLE_FLAG, Boolean.toString(isWatchable(playDate, nowCal)));
        return expireInfo;
    }

    /**
     * 期限設定日時取得
     * @param startDate 開始日時文字列
     * @param expiryDate    期限日付文字列
     * @param playJudge true:開始日時の時間を使用, false:23:59:59固定
     * @return 有効期限:時間付き日付オブジェクト(Calender型)
     */
    public static Calendar getExpireLimitDate(String startDate, String expiryDate, Boolean playJudge) {
        // No expiry value means no limit Calendar; callers treat null as "no date".
        if (DmmCommonUtil.isEmpty(expiryDate)) {
            return null;
        }
        // 時間指定使用時に開始日時の時間未取得の場合、上限なし期限
        if(playJudge && DmmCommonUtil.isEmpty(startDate)){
            return null;
        }

        String dateTimeStr;
        String[] dateTime;
        String[] date;
        int[] nTime = new int[3];
        int nYear;
        int nMonth;
        int nDay;
        int nHour;
        int nMin;
        int nSec;


        // expiryDate must be a plain "y-M-d" date: a value with a time part leaves the time glued
        // to the day field, and parseInt then throws.
        date = expiryDate.split(DAYPOS);
        nYear = Integer.parseInt(date[0]);
        nMonth = Integer.parseInt(date[1]);
        nDay = Integer.parseInt(date[2]);
        // 開始日時の時間を使用
        if(playJudge){
            // startDate must contain a space followed by three colon-separated fields, otherwise
            // the split indexes go out of range; a start of "… 10:30:00" gives 10, 30, 0.
            dateTimeStr = startDate.split(DATEPOS)[1];
            dateTime = dateTimeStr.split(TMIEPOS);
            nHour = Integer.parseInt( dateTime[0] );
            nMin = Integer.parseInt( dateTime[1] );
            nSec = Integer.parseInt( dateTime[2] );

            nTime[0] = nHour;
            nTime[1] = nMin;
            nTime[2] = nSec;

        }
        // 上限時間を使用
        else {
            nTime[0] = LIMIT_HOUER[0];
            nTime[1] = LIMIT_HOUER[1];
            nTime[2] = LIMIT_HOUER[2];
        }

        // getInstance uses the default time zone and the current instant; set() replaces the date
        // and time fields but leaves the milliseconds as they were.
        Calendar calDate = Calendar.getInstance();
        // Month is shifted back to zero-based: "<year>-4-30" with playJudge false gives the
        // thirtieth of April at 23:59:59.
        calDate.set( nYear, nMonth-1, nDay, nTime[0], nTime[1], nTime[2] );

        return calDate;
    }

    // コンテンツ情報のshop_nameが期限例外対象か判定
    private static Boolean isGetExceptExpireFloor(String shopName){
        // Shops whose download expiry comes from the dedicated downloadExpire field; a null shop
        // name is not in the list, so it gives false.
        return Arrays.asList(
                "gtoaster",
                "toaster",
                "gbandai",
                "gtod",
                "gakb48",
                "gske48",
                "gnmb48",
                "ghkt48",
                "videoig",
                "gvideoi",
                "gvideoia",
                "videoi",
                "videoia"
        ).contains(shopName);
    }

    /**
     * 表示用プレイ期限取得
     * @param gle コンテンツ情報
     * @param playDate プレイ期限
     * @param indefiniteFlg 視聴期間 無期限表示フラグ
     * @param expireFlg 視聴期間 期限切れ表示フラグ
     * @return 表示用プレイ期限
     */
    public static String getDigitalPlayExpire(GetListEntityContents gle, Calendar playDate, Boolean indefiniteFlg, Boolean expireFlg, boolean isLimitNoStoreExpire) {

        // プレイ期限日付がない場合は期限表記なし
        if(playDate == null) {
            // playDate serves as "now" for the whole computation; without it nothing is shown.
            return null;
        }

        // 期限文字列の取得
        Map<String, String> expireInfo = ContentsUtil.getExpireInfo(gle, playDate);
        // Missing keys keep the false or null defaults instead of failing.
        Boolean unproductFlag = Boolean.FALSE;
        if(expireInfo.containsKey(KEY_EXPIREINFO_UNPRODUCT_FLAG)){
            unproductFlag = Boolean.valueOf(expireInfo.get(KEY_EXPIREINFO_UNPRODUCT_FLAG));
        }
        Boolean watchableFlg = Boolean.FALSE;
        if(expireInfo.containsKey(KEY_EXPIREINFO_WATCHABLE_FLAG)){
            watchableFlg = Boolean.valueOf(expireInfo.get(KEY_EXPIREINFO_WATCHABLE_FLAG));
        }
        String downloadExpireStr = null;
        if(expireInfo.containsKey(KEY_EXPIREINFO_DOWNLOAD_EXPIRE)){
            downloadExpireStr = expireInfo.get(KEY_EXPIREINFO_DOWNLOAD_EXPIRE);
        }
        String streamExpireStr = null;
        if(expireInfo.containsKey(KEY_EXPIREINFO_STREAM_EXPIRE)){
            streamExpireStr = expireInfo.get(KEY_EXPIREINFO_STREAM_EXPIRE);
        }
        String liveExpireStr = null;
        if(expireInfo.containsKey(KEY_EXPIREINFO_LIVE_EXPIRE)){
            liveExpireStr = expireInfo.get(KEY_EXPIREINFO_LIVE_EXPIRE);
        }

        // 商品取り扱い終了表示処理
        // 商品取り扱い期間外 且つ 視聴不可 且つ 期限切れ表示の場合
        if( unproductFlag && !watchableFlg && expireFlg && !isLimitNoStoreExpire){
            return EXPIRE_TITLE_ISUNPRODUCT;
        }

        // 予約配信コンテンツ対応
        if (gle.contents.reserfveFlag){
            String stipsTermStr = null;
            // live_expireがNULLならプレイ開始日を使用
            if(DmmCommonUtil.isEmpty(liveExpireStr)){
                liveExpireStr = gle.contents.playBegin;
            }
            stipsTermStr = ContentsUtil.convertExpireStr(ContentsUtil.convertDate(liveExpireStr));

            if(DmmCommonUtil.isEmpty(stipsTermStr)) {
                return null;
            }
            return String.format(Locale.US, EXPIRE_TITLE_RSV_FMT, stipsTermStr);
        }
        // ライブ配信対応 live_expireがNULLでない場合
        else if(!DmmCommonUtil.isEmpty(liveExpireStr)) {
            // 日付変換
            String stipsTermStr;
            // Past the live date the expired text is shown only if expireFlg is set; otherwise the
            // date is shown in Japanese form.
            if (playDate.after(ContentsUtil.convertDate(liveExpireStr))) {
                stipsTermStr = expireFlg ? EXPIRED : null;
            } else {
                stipsTermStr = ContentsUtil.getDisplayFormatDate(liveExpireStr, null);
            }

            if(DmmCommonUtil.isEmpty(stipsTermStr)) {
                return null;
            }
            return String.format(Locale.US, EXPIRE_TITLE_LIVE_FMT, stipsTermStr);
        }
        // 通常時ダウンロード期限/ストリーミング期限の設定
        else{
            // Builds up to two lines, download first and stream second, joined by a newline.
            // Unlike the other branches, this one returns an empty string rather than null when
            // neither line applies.
            StringBuilder builder = new StringBuilder();
            String downloadExpireTime = null;
            // ダウンロード期限の取得
            if (!DmmCommonUtil.isEmpty(downloadExpireStr)){
                // For each value, the marker becomes the indefinite text only with indefiniteFlg,
                // a past date becomes the expired text only with expireFlg, and any other value is
                // shown as a Japanese date. Both flags are unboxed, so they must be non-null.
                if (INDEFINITE_FLG.equals(downloadExpireStr)) {
                    downloadExpireTime = indefiniteFlg ? EXPIRE_INDEFINITE : null;
                } else if (playDate.after(ContentsUtil.convertDate(downloadExpireStr))) {
                    downloadExpireTime = expireFlg ? EXPIRED : null;
                }else{
                    // For "<year>-5-1 23:59:59" this gives "<year>年5月1日", provided
                    // DmmDate.chkFormat accepts the date part.
                    downloadExpireTime = ContentsUtil.getDisplayFormatDate(downloadExpireStr, null);
                }
            }
            // ダウンロード期限の設定
            if(!DmmCommonUtil.isEmpty(downloadExpireTime)) {
                builder.append(String.format(Locale.US, EXPIRE_TITLE_DL_FMT, downloadExpireTime));
            }
            String streamExpireTime = null;
            // ストリーミング期限の取得
            if (!DmmCommonUtil.isEmpty(streamExpireStr)){
                if (INDEFINITE_FLG.equals(streamExpireStr)) {
                    streamExpireTime = indefiniteFlg ? EXPIRE_INDEFINITE : null;
                } else if (playDate.after(ContentsUtil.convertDate(streamExpireStr))) {
                    streamExpireTime = expireFlg ? EXPIRED : null;
                }else{
                    streamExpireTime = ContentsUtil.getDisplayFormatDate(streamExpireStr, null);
                }
            }
            if(!DmmCommonUtil.isEmpty(streamExpireTime)) {
                // The newline separator is added only when a download line already exists, so a
                // stream-only result has no leading line break.
                if(builder.length() > 0){
                    builder.append(LINE_FEED_CODE_STR);
                }
                builder.append(String.format(Locale.US, EXPIRE_TITLE_ST_FMT, streamExpireTime));
            }

            return builder.toString();
        }
    }

    /**
     * 予約配信表示文字列取得
     * @param gle コンテンツ情報
     * @param currentDate 現在日付
     * @return 予約配信表示文字列、対象外の場合は空文字
     */
    public static String getReservedContentsString(GetListEntityContents gle, String currentDate) {
        // Returns the reservation text only when the reserve flag is set and the release is
        // strictly in the future; otherwise it returns an empty string rather than null.
        GetListEntityContents.Contents cont = gle.contents;
        if (cont.reserfveFlag) {
            // 配信予定日がない場合はプレイ開始日を使用
            String releaseDate = cont.approxReleaseDate;
            if (releaseDate == null) {
                // The approximate release date takes precedence; the play start is used only when
                // it is null, not when it is empty.
                releaseDate = cont.playBegin;
            }
            boolean isReserved = DmmDate.convertDate(releaseDate).after(convertDate(currentDate));
            String releaseDateStr = convertExpireStr(convertDate(releaseDate));
            if (!DmmCommonUtil.isEmpty(releaseDateStr) && isReserved) {
                // The text holds the Japanese date and the hour string from DmmDate.getHour for
                // the same release value.
                return String.format(Locale.US, EXPIRE_TITLE_RSV_FMT_V2, releaseDateStr, DmmDate.getHour(releaseDate));
            }
        }
        return "";
    }


    /**
     * 対象のデバイス判定
     * @param gle GETLIST取得情報
     * @return Map<タイプ, 配信可否> 、切り分け情報が取得できず、判断不可の場合はnull
     */
    private static Map<String, Boolean> getTargetDevice(GetListEntityContents gle){

        // デバイスを考慮したMapを返却
        Map<String, Boolean> targetMap = gle.contents.targetTransType;
        if(targetMap != null) {
            if(targetMap.containsKey(Define.PlayType.download.toString()) && targetMap.get(Define.PlayType.download.toString())){
                targetMap.put(Define.PlayType.download.toString(), true);
            }
        }

        return targetMap;
    }


    /**
     * 配信可否判断Maps<String, Boolean>取得
     * @param contents(GetListEntityContents型)
     * @return <Download: 配信可否>
     */
    public static Map<String, Boolean> getTransType(GetListEntityContents.Contents contents){
        // VR再生形式
        GetListEntityContents.Contents.VrRatePattern vrRatePattern = contents.vrRatePattern;

        // ratePattern 判定(有無のみ)
        GetListEntityContents.Contents.RatePattern ratePattern = contents.ratePattern;

        // Neither pattern is present, so download availability cannot be judged and null is
        // returned.
        if(ratePattern == null && vrRatePattern == null) {
            return null;
        }

        // 上書き対象リスト
        Map<String, Boolean> mapOverride = new HashMap<>();
        // 配信可能で設定値
        Map<String, Boolean> mapDlSend = new HashMap<>();

        /** 判断*/
        // ダウンロードで配信可か
        if(ratePattern != null && ratePattern.androidVrPattern != null
                && ratePattern.androidVrPattern.dl != null && ratePattern.androidVrPattern.dl.dl != null){
            mapDlSend.put(Define.PlayType.download.toString(), true);
        }
        else if(vrRatePattern != null){
            boolean vrDl = false;
            // Any one headset pattern carrying a download entry is enough.
            if(vrRatePattern.oculusgearVr != null && vrRatePattern.oculusgearVr.download != null){
                vrDl = true;
            }
            if(vrRatePattern.oculusgoVr != null && vrRatePattern.oculusgoVr.download != null){
                vrDl = true;
            }
            if(vrRatePattern.oculusquestVr != null && vrRatePattern.oculusquestVr.download != null){
                vrDl = true;
            }
            //Quest2対応
            if(vrRatePattern.oculusquest2Vr != null && vrRatePattern.oculusquest2Vr.download != null){
                vrDl = true;
            }
            if(vrDl){
                mapDlSend.put(Define.PlayType.download.toString(), true);
            }
        }

        // 出力データ
        Map<String, Boolean> mapOut = new HashMap<>();
        // The result always holds the download key, defaulting to false, so a non-null return can
        // be unboxed safely.
        mapOut.put(Define.PlayType.download.toString(), false);
        // 上書きデータが優先、存在しない場合は獲得対象
        if(mapOverride.size() > 0){
            if(mapOverride.containsKey(Define.PlayType.download.toString())){
                mapOut.put(Define.PlayType.download.toString(), mapOverride.get(Define.PlayType.download.toString()));
            }
        }
        else if(mapDlSend.size() > 0){
            if(mapDlSend.containsKey(Define.PlayType.download.toString())){
                mapOut.put(Define.PlayType.download.toString(), mapDlSend.get(Define.PlayType.download.toString()));
            }
        }

        return mapOut;
    }

    /**
     * 配信可否判断Maps<String, Boolean>取得
     * @param contents(GetListEntityContentsV2型)
     * @return <Download: 配信可否>
     */
    public static Map<String, Boolean> getTransType(GetListEntityContentsV2.Contents contents){
        // VR再生形式
        GetListEntityContentsV2.Contents.VrRatePattern vrRatePattern = contents.vrRatePattern;

        // Without device flags the item cannot be classified, so null is returned, as in the other
        // overload.
        if(contents.deviceFlag == null) {
            return null;
        }

        // 上書き対象リスト
        Map<String, Boolean> mapOverride = new HashMap<>();
        // 配信可能で設定値
        Map<String, Boolean> mapDlSend = new HashMap<>();

        // Android VR向けの場合はVR再生形式で判断
        if(contents.deviceFlag.android_vr_flag){
            if(vrRatePattern == null){
                return null;
            }
            boolean vrDl = false;
            if(vrRatePattern.oculusgearVr != null && vrRatePattern.oculusgearVr.download != null){
                vrDl = true;
            }
            if(vrRatePattern.oculusgoVr != null && vrRatePattern.oculusgoVr.download != null){
                vrDl = true;
            }
            if(vrRatePattern.oculusquestVr != null && vrRatePattern.oculusquestVr.download != null){
                vrDl = true;
            }
            if(vrRatePattern.oculusquest2Vr != null && vrRatePattern.oculusquest2Vr.download != null){
                vrDl = true;
            }
            if(vrRatePattern.xperiaVr != null && vrRatePattern.xperiaVr.download != null){
                vrDl = true;
            }
            if(vrDl){
                mapDlSend.put(Define.PlayType.download.toString(), true);
            }
        }
        else {
            // Items not flagged for Android VR are treated as downloadable without further checks.
            mapDlSend.put(Define.PlayType.download.toString(), true);
        }

        // 出力データ
        Map<String, Boolean> mapOut = new HashMap<>();
        // Same output layout as the other overload: one download key, false unless enabled above.
        mapOut.put(Define.PlayType.download.toString(), false);
        // 上書きデータが優先、存在しない場合は獲得対象
        if(mapOverride.size() > 0){
            if(mapOverride.containsKey(Define.PlayType.download.toString())){
                mapOut.put(Define.PlayType.download.toString(), mapOverride.get(Define.PlayType.download.toString()));
            }
        }
        else if(mapDlSend.size() > 0){
            if(mapDlSend.containsKey(Define.PlayType.download.toString())){
                mapOut.put(Define.PlayType.download.toString(), mapDlSend.get(Define.PlayType.download.toString()));
            }
        }

        return mapOut;
    }

    /**
     * URIパラメータからレジュームコンテンツ情報を生成
     * @param uri 再生URI
     * @param playType 再生タイプ
     * @return レジュームコンテンツ情報
     */
    public static ResumeContentsEntity getResumeContentsEntity(Uri uri, Define.PlayType playType){
        // Reads the item identity from the playback URI's query parameters; missing ids or title
        // stay null.
        ResumeContentsEntity resumeEntity = new ResumeContentsEntity();
        resumeEntity.setProductId(uri.getQueryParameter("product_id"));
        resumeEntity.setContentId(uri.getQueryParameter("content_id"));
        resumeEntity.setPlayType(playType.toString());
        resumeEntity.setTitle(uri.getQueryParameter("title"));
        // A missing or empty bitrate or part becomes 0; a non-numeric value makes parseInt throw.
        if(DmmCommonUtil.isEmpty(uri.getQueryParameter("bitrate"))){
            resumeEntity.setBitrate(0);
        } else {
            resumeEntity.setBitrate(Integer.parseInt(uri.getQueryParameter("bitrate")));
        }
        if(DmmCommonUtil.isEmpty(uri.getQueryParameter("part"))){
            resumeEntity.setPartNo(0);
        } else {
            resumeEntity.setPartNo(Integer.parseInt(uri.getQueryParameter("part")));
        }
        return resumeEntity;
    }

    /**
     * レジュームコンテンツ情報の登録
     * @param resumeEntity レジュームコンテンツ情報
     * @param context コンテキスト
     * @return 登録成功時：登録した情報 / 失敗時：null
     */
    public static ResumeContentsEntity insertResumeContentsEntity(ResumeContentsEntity resumeEntity, Context context){
        // The passed entity is changed in place, with its resume position reset to 0 before it is
        // stored.
        resumeEntity.setResumePosition(0L);
        // Any insert result other than -1 counts as success, and the same instance is returned.
        if(new ResumeContentsDao(context).insert(resumeEntity) != -1L){
            return resumeEntity;
        }
        return null;
    }

    /**
     * ダウンロードコンテンツ情報からレジュームコンテンツ情報を生成
     * @param downloadEntity ダウンロードコンテンツ情報
     * @param context コンテキスト
     * @return レジュームコンテンツ情報
     */
    public static ResumeContentsEntity setResumeContentsEntity(DownloadContentEntity downloadEntity, Context context){
        // Copies the identity of a downloaded item and fixes the play type to download; the resume
        // position is not set here.
        ResumeContentsEntity resumeEntity = new ResumeContentsEntity();
        resumeEntity.setProductId(downloadEntity.productId);
        resumeEntity.setContentId(downloadEntity.contentId);
        resumeEntity.setBitrate(downloadEntity.bitrate);
        resumeEntity.setPartNo(downloadEntity.part);
        resumeEntity.setTitle(downloadEntity.title);
        resumeEntity.setPlayType(Define.PlayType.download.toString());
        return resumeEntity;
    }

    /**
     * 登録済みレジュームコンテンツ情報の取得
     * @param resumeEntity 検索条件
     * @param context コンテキスト
     * @return 登録済みの情報、存在しない場合はnull
     */
    public static ResumeContentsEntity getResumeContentsEntity(ResumeContentsEntity resumeEntity, Context context){
        // The lookup key is content id, bitrate and part; product id and play type are not part of
        // it.
        return new ResumeContentsDao(context)
                .fetch(resumeEntity.getContentId(), resumeEntity.getBitrate(), resumeEntity.getPartNo());
    }

    /**
     * 日付表示用整形処理
     * yyyy-MM-dd HH:mm:ss (データベース日付)
     * 上記以外の場合はnullを返す
     * @param date   対象日付文字列
     * @param format 表示用フォーマット(未指定時は"yyyy年MM月dd日"形式)
     *
     * @return 表示用日付/null
     */
    public static String getDisplayFormatDate(String date, String format){
        // 日付データがない場合はnull
        if(DmmCommonUtil.isEmpty(date)){
            // Only the date part is used: anything after the first space is dropped before the
            // format check.
            return null;
        }
        String displayDate = null;
        // 日付チェック
        String[] dateTime;
        String[] eachDate;
        int pos = date.indexOf(DATEPOS);
        if(pos >= 0){
            dateTime = date.split(DATEPOS);
            date = dateTime[0];
        }
        // DmmDate.chkFormat decides whether the date part is valid with "-" as separator; a
        // rejected value gives null.
        if(!DmmDate.chkFormat(date, DAYPOS)){
            return null;
        }
        eachDate = date.split(DAYPOS);
        if(eachDate.length > 2){
            if(!DmmCommonUtil.isEmpty(format)){
                // A caller format receives the year, month and day as three string arguments, for
                // example "%s/%s/%s".
                displayDate = String.format(Locale.JAPANESE, format, eachDate[0], eachDate[1], eachDate[2]);
            }
            else {
                // The parts are inserted as they appear in the input, so "<year>-05-01" keeps its
                // zero padding and gives "<year>年05月01日".
                displayDate = String.format(Locale.JAPANESE, "%s年%s月%s日", eachDate[0], eachDate[1], eachDate[2]);
            }
        }
        return displayDate;
    }
}
