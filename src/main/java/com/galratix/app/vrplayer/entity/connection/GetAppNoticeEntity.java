/*
 * Gson target whose data key is a JSON array of notices, each read by field name into date, note
 * and title text.
 */
package com.galratix.app.vrplayer.entity.connection;

import com.galratix.app.connection.ApiResult;

import java.util.List;

/**
 * アプリお知らせ取得エンティティ
 *
 */
public class GetAppNoticeEntity extends ApiResult {


    /** お知らせ一覧 */
    public List<Data> data;


    public class Data{
        /** 日付 */
        public String date;
        /** 本文 */
        public String note;
        /** タイトル */
        public String title;

    }
}
