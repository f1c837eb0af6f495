package jp.co.belsabex.io;

import java.io.IOException;

import jp.co.belsabex.micro.io.Connection;

/**
 * 接続ファクトリのインタフェース
 * 
 */
public interface ConnectionFactory
{
    /**
     * 要求された接続を返します。
     * 
     * @param name 接続先を示す URL 文字列
     * @param mode 接続のモード
     * @param timeouts タイムアウト例外を用いるか
     * @return 接続先のための接続のオブジェクト
     * @throws IOException I/O エラーの場合にスローされます
     */
    public Connection find(final String name,
                           final int mode,
                           final boolean timeouts)
                                       throws IOException;
}
