package com.talsano.module;

/**
 * シングルリスナで構成されたインターフェース
 */
public interface ModuleListener
{
    /**
     * モジュールのリセットを促す
     */
    public void onReset();

    /**
     * These are the values passed to onSystemUpdateAbort.
     */
    public static final int STATUS_NO_UPDATE = 0; // 更新なし

    /**
     * This is also an abort code for onSystemUpdateAbort.
     */
    public static final int STATUS_DOWNLOAD_FAILURE = 1; // ダウンロード失敗

    /**
     * ユーザにシステムアップデートの実施の有無を確認する。
     */
    public void onSystemUpdate();

    /**
     * システムアップデートの実施に失敗した場合のみ呼び出す
     * 
     * @param code The system update abort code value.<br>
     *                STATUS_NO_UPDATE<br>
     *                STATUS_DOWNLOAD_FAILURE
     */
    public void onSystemUpdateAbort(int code);
}
