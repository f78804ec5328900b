package com.galratix.app.vrplayer.utility;

import java.sql.Time;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列ユーティリティクラス.
 */
public final class StringUtil {

    /** TAG. */
    private static final String TAG = "StringUtil";

    /** Htmlの改行コード表記をすべて改行コードにするための置換用改行タグ. */
    public static final String BREAK_CODE = "\n";

    /** 分割記号. */
    public static final String PLUS = "＋";

    /** 配信予定：開始. */
    public static final String SCHEDULE_START = "start";

    /** 配信予定：終了. */
    public static final String SCHEDULE_END = "end";

    /**
     * Constructor.
     */
    private StringUtil() {
    }

    /**
     * 個数コンテンツ用月額フォーマット.
     *
     * @param min
     *            最小値
     * @param max
     *            最大値
     * @return フォーマット完了した文字列
     */
    public static String contentFormat(int min, int max) {
        // The width-3 field pads short numbers with spaces, which are removed again, and Locale.US
        // fixes the comma separator. 5 and 12000 give "5～12,000".
        String minFormat = String.format(Locale.US, "%1$,3d", min).replace(" ", "");
        String maxFormat = String.format(Locale.US, "%1$,3d", max).replace(" ", "");
        return minFormat + "～" + maxFormat;
    }

    /**
     * Aタグにある URL の一部を切り取る.<br>
     *
     * <b>HTMLテキスト</b>を渡すと<b>URL文字列</b>が返る<br>
     * URLが取得できなかった場合は、<b>空文字</b>が返る<br>
     *
     * @param target
     *            HTMLテキスト
     * @return 取得できたら URL文字列、取得できなかったら 空文字
     */
    public static String getAtagUrl(String target) {
        // 値が無い場合、同じものを返す
        if (target.isEmpty()) {
            // target must not be null; trimHtmlTagWithoutUrl checks this before calling.
            return target;
        }

        // アンカータグ パースの準備
        Pattern pattern = Pattern.compile("<a[^>]+?>");
        Matcher matcher = pattern.matcher(target);

        String atagTemp = null;
        // substring drops "<a " and the final ">", leaving only the attributes, e.g. href="x" from
        // <a href="x">.
        if (matcher.find()) {
            // URLが格納されているタグの部分だけ取得
            atagTemp = target.substring(matcher.start() + 3, matcher.end() - 1);
            // タグパース
            pattern = Pattern.compile("href[^\"]*?\"[^\"]*?\"");
            matcher = pattern.matcher(atagTemp);

            String urlTemp = null;
            // The substring skips "href". What remains is ="…" with optional spaces, which the
            // replaces strip.
            if (matcher.find()) {
                // url＋不要な文字列 を取得
                urlTemp = atagTemp.substring(matcher.start() + 4, matcher.end());
                // url 取得 今は ""で囲まれたURLが取得されている
                return urlTemp.replaceFirst("=", "").replace("\"", "").replace(" ", "");
            }
        }

        // URL取得ができなかった場合
        return "";
    }

    /**
     * 指定された長さのランダム文字列の生成.<br>
     * 指定された長さのランダム文字列（大文字小文字のアルファベットと0～9の数字の組み合わせ）を生成する<br>
     * 指定されたlengthがマイナスだったら空文字を返す
     *
     * @param length
     *            生成したい文字列の長さ（マイナスを指定しないこと）
     * @return 指定された長さのランダム文字列
     */
    public static String getRandomString(int length) {
        final String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // A zero or negative length skips the loop and returns an empty string.
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(random.nextInt(str.length())));
        }
        return sb.toString();
    }

    /**
     * 予約配信一覧 配信開始時間と終了時間ラベルの取得.
     * 時間を取り出して"yyyy/MM/dd HH:mm 配信開始"という文字列を返す
     *
     * @param baseDate 配信開始時間または終了時間
     * @param timeString "start" - 配信開始時間または "end" - 配信終了時間
     * @return 配信開始(終了)時間
     */
    public static String getScheduleDateString(String baseDate, String timeString) {
        if (baseDate == null || baseDate.isEmpty()) {
            return null;
        }

        DateFormat baseFormat = TimeUtil.createSdf("yyyy-MM-dd HH:mm:ss");
        final String timeStringStart = "start";
        final String TimeStringEnd = "end";
        final String startString = "配信開始";
        final String endString = "配信終了";
        try {
            // The text is read as Tokyo time through createSdf, and toStringDateFormat renders it
            // in Tokyo time too. Null comes back for empty or unparseable input, or a timeString
            // other than start or end.
            Date date = baseFormat.parse(baseDate);
            if (timeString.equals(timeStringStart)) {
                return toStringDateFormat(date) + startString;
            } else if (timeString.equals(TimeStringEnd)) {
                return toStringDateFormat(date) + endString;
            }

        } catch (ParseException e) {
            return null;
        }

        return null;
    }

    /**
     * ＋の前に改行を入れる.
     *
     * @param source
     *            元文字列
     * @return 改行込み文字列
     */
    public final static String insertLineFeedsBeforePlus(String source) {
        String change = source.replace("\n", "");
        int pos = change.indexOf(PLUS);
        // Line feeds are removed first, so the inserted one is the only break. pos < 1 covers both
        // no ＋ and a leading ＋: "A＋B" becomes "A\n＋B".
        if (pos < 1) {
            return change;
        }
        return change.substring(0, pos) + "\n" + change.substring(pos);
    }

    /**
     * 月額コンテンツ用月額フォーマット.
     *
     * @param amount
     *            金額
     * @return フォーマット完了した文字列
     */
    public static String moneyFormat(int amount) {
        // 1234567 gives "1,234,567", and 7 gives "7" once the padding is removed.
        return String.format(Locale.US, "%1$,3d", amount).replace(" ", "");
    }

    private static String removePattern(String str, Pattern p) {
        if (str.isEmpty()) {
            return str;
        }
        // Copies the text between matches. A pattern that can match empty, like [^0-9.]*, still
        // works because find moves past zero-length matches.
        Matcher m = p.matcher(str);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (m.find()) {
            sb.append(str.substring(i, m.start()));
            i = m.end();
        }
        sb.append(str.substring(i, str.length()));
        return sb.toString();
    }

    /**
     * 秒数から、時分秒の文字列へ変換.
     *
     * @param sec
     *            秒
     * @return 時分秒文字列
     */
    public static String sec2time(int sec) {
        SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dfTime.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // With the zone at GMT+0 the epoch offset reads as a duration, so 3725 seconds gives
        // 01:02:05. HH wraps every 24 hours, so 90061 seconds shows as 01:01:01.
        return dfTime.format(new Time(sec * 1000));
    }

    /**
     * 文字列から浮動小数アウトプットへ変換処理.
     *
     * @param target
     *            文字列
     * @return 浮動小数アウトプット
     */
    public static float string2float(String target) {
        // 値無い場合とデフォルト値は 0.0F
        if (target == null || target.isEmpty()) {
            return 0.0F;
        }

        // 全角数値を半角に変換し、","を除外する。
        String temp = Normalizer.normalize(target, Normalizer.Form.NFKC);
        temp = temp.replace(",", "");
        // 数値以外(日本語、記号)の文字を除去
        // 小数点も考慮
        Pattern p = Pattern.compile("[^0-9.]*");
        // Everything but digits and dots is removed, including a minus sign, so "-3" gives 3.0.
        // Example: "１２３４.５円" becomes "1234.5".
        temp = removePattern(temp, p);
        if (temp == null || temp.isEmpty()) {
            return 0.0F;
        }

        float floatTemp;
        try {
            floatTemp = Float.valueOf(temp);
        } catch (NumberFormatException e) {
            return 0.0F;
        }
        return floatTemp;
    }

    /**
     * 文字列から整数アウトプットへ変換処理.
     *
     * 但し小数点が含まれていたら、小数点以下を切り捨ててint型に変換する<br>
     *
     * @param target
     *            文字列
     * @return 整数アウトプット
     */
    public static int string2int(String target) {
        // 値無い場合とデフォルト値は 0
        if (target == null || target.isEmpty()) {
            return 0;
        }

        // 全角数値を半角に変換し、","を除外する。
        String temp = Normalizer.normalize(target, Normalizer.Form.NFKC);
        temp = temp.replace(",", "");
        // 数値以外(日本語、記号)の文字を除去
        // 小数点も考慮
        Pattern p = Pattern.compile("[^0-9\\.]*");
        temp = removePattern(temp, p);
        if (temp == null || temp.isEmpty()) {
            return 0;
        }

        // 小数点が含まれている場合は変換する
        if (temp.contains(".")) {
            // Truncates toward zero, so "12.9" becomes 12. Input such as "." or "1.2.3" fails to
            // parse and yields 0.
            try {
                temp = String.valueOf(Double.valueOf(temp).intValue());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int result = 0;
        try {
            // Values above Integer.MAX_VALUE throw NumberFormatException and come back as 0.
            result = Integer.valueOf(temp);
        } catch (NumberFormatException e) {
            return 0;
        }

        return result;
    }

    /**
     * 指定した日付をyyyy/MM/dd HH:mm形式に変更する.
     *
     * @param baseDate
     *            日付
     * @return 日付の文字列
     */
    public static String toStringDateFormat(Date baseDate) {

        String getDateString = "";
        // Uses Tokyo time, as the dates come from the server. The result ends with a space after
        // the minutes, which separates the label appended by getScheduleDateString.
        Calendar getDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        getDate.setTime(baseDate);

        getDateString += String.format(Locale.US, "%04d", getDate.get(Calendar.YEAR)) + "/";
        getDateString += String.format(Locale.US, "%02d", (getDate.get(Calendar.MONTH) + 1)) + "/";
        getDateString += String.format(Locale.US, "%02d", getDate.get(Calendar.DAY_OF_MONTH)) + " ";

        getDateString += String.format(Locale.US, "%02d", getDate.get(Calendar.HOUR_OF_DAY)) + ":";
        getDateString += String.format(Locale.US, "%02d", getDate.get(Calendar.MINUTE)) + " ";

        return getDateString;
    }

    /**
     * HTMLタグを除去関数.
     * ＜＞で囲まれた文字列を除去<br>
     *
     * @param source
     *            HTMLを含む文字列
     * @param isReplaceCr
     *            br タグを改行に置き換える場合はtrue
     * @return HTMLを除去した文字列
     */
    public final static String trimHtmlTag(String source, boolean isReplaceCr) {
        if (source == null) {
            return "";
        }

        String result = source;
        if (isReplaceCr) {
            // Existing line feeds are dropped first, so only br tags produce breaks. The br forms
            // must be replaced before tag stripping, which would otherwise delete them. <br/> and
            // <br /> are not listed and are removed without a break.
            result = result.replace("\n", "");
            result = result.replace("</ br>", "\n");
            result = result.replace("</br>", "\n");
            result = result.replace("<br>", "\n");
        }

        // 開始タグを除去
        // [^>]は>以外の全ての文字
        Pattern p = Pattern.compile("<[^>/!]{1}[^>]*?>");
        // The first character may not be /, > or !, so closing tags are left for the next pattern,
        // and comments and <!DOCTYPE> survive both passes.
        result = removePattern(result, p);

        // 終了タグを除去
        p = Pattern.compile("</[^>!]*?>");
        result = removePattern(result, p);

        return result;
    }

    /**
     * 範囲表記（～区切り）または単一の数値文字列をカンマ区切りにフォーマットする.
     *
     * @param str String
     * @return Format Completed Character string
     */
    public static String contentFormat(final String str) {
        final String CONTAIN_STRING = "～";
        if (str.contains(CONTAIN_STRING)) {
            final String SPLIT_STRING = "～";
            String[] minMax = str.split(SPLIT_STRING);
            // Non-digits are removed from each side before parsing, so "1,000円～5,000円" gives
            // "1,000～5,000". A side without digits throws NumberFormatException, and text after a
            // second ～ is ignored.
            return contentFormat(Integer.parseInt(minMax[0].replaceAll("[^0-9]", "")),
                    Integer.parseInt(minMax[1].replaceAll("[^0-9]", "")));
        } else {
            return moneyFormat(Integer.valueOf(str.replaceAll("[^0-9]", "")));
        }
    }

    /**
     * カンマを含まない場合はカンマ区切りにフォーマットする.
     *
     * @param str String
     * @return Format Completed Character string
     */
    public static String moneyFormat(final String str) {
        final String CONTAIN_STRING = ",";
        if (str.contains(CONTAIN_STRING)) {
            return str;
        } else {
            // A string that already contains a comma is returned as given. Otherwise it must parse
            // as an int, or NumberFormatException is thrown.
            return moneyFormat(Integer.valueOf(str));
        }
    }

    /**
     * 空文字対策付き、 trimHtmlTag.<br>
     *
     * 戻り値<br>
     * ・trim後のHTMLテキスト<br>
     * ・URL文字列(タグとして取得できなかった場合 空文字)、HTMLの除外はしていない<br>
     *
     * @param target
     *            HTMLテキスト
     * @param isReplaceCr
     *            〈br〉 を 改行文字にする場合はtrue
     * @return HtmlテキストとURLが格納された配列
     */
    public final static String[] trimHtmlTagWithoutUrl(String target, boolean isReplaceCr) {
        // Index 0 holds the stripped text and index 1 the link, and null input gives two empty
        // strings. The link is read from the original text, since stripping removes the a tag.
        String[] result = new String[] { "", "" };
        if (target == null) {
            return result;
        }

        // HTMLタグ除去
        result[0] = trimHtmlTag(target, isReplaceCr);

        // URL取得
        result[1] = getAtagUrl(target);

        return result;
    }

    /**
     * 降順ハッシュマップのコンパレータ.
     */
    public static class BitrateComparatorMap implements Comparator<Map.Entry> {
        /**
         * @see java.util.Comparator#compare(Object, Object)
         */
        @Override
        public int compare(Map.Entry lhs, Map.Entry rhs) {
            String lString = (String) lhs.getKey();
            String rString = (String) rhs.getKey();

            // Any key that still contains a non-digit after NFKC sorts after the numeric keys, and
            // two such keys compare equal. Digit-only keys, including full-width ones, sort in
            // descending numeric order: 1500, 3000 and auto come out as 3000, 1500, auto.
            boolean lhsNonNumeric = Pattern.compile("[^0-9]+").matcher(Normalizer.normalize(lString, Normalizer.Form.NFKC)).find();
            boolean rhsNonNumeric = Pattern.compile("[^0-9]+").matcher(Normalizer.normalize(rString, Normalizer.Form.NFKC)).find();
            if (lhsNonNumeric) {
                return rhsNonNumeric ? 0 : 1;
            }
            if (rhsNonNumeric) {
                return -1;
            }

            int left = StringUtil.string2int(lString);
            int right = StringUtil.string2int(rString);
            if (left > right) {
                return -1;
            } else if (left == right) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * 降順ソート用コンパレータ.
     */
    public static class BitrateComparator implements Comparator<String> {
        /**
         * @see java.util.Comparator#compare(Object, Object)
         */
        @Override
        public int compare(String lhs, String rhs) {

            boolean lhsNonNumeric = Pattern.compile("[^0-9]+").matcher(Normalizer.normalize(lhs, Normalizer.Form.NFKC)).find();
            boolean rhsNonNumeric = Pattern.compile("[^0-9]+").matcher(Normalizer.normalize(rhs, Normalizer.Form.NFKC)).find();
            if (lhsNonNumeric) {
                return rhsNonNumeric ? 0 : 1;
            }
            if (rhsNonNumeric) {
                return -1;
            }

            int left = StringUtil.string2int(lhs);
            int right = StringUtil.string2int(rhs);
            if (left > right) {
                return -1;
            } else if(left == right) {
                return 0;
            }
            return 1;
        }
    }
}
