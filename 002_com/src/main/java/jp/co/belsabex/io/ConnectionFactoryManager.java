/*
 * Holds the single ConnectionFactory that Connector.open asks before it falls back to resource
 * URLs.
 */
package jp.co.belsabex.io;

/**
 * 接続ファクトリの登録用クラス
 * 
 */
public class ConnectionFactoryManager
{
    private static ConnectionFactory factory_ = null;

    /**
     * 接続ファクトリの登録を行います。
     * 
     * @param factory 接続ファクトリ
     */
    public static void register(final ConnectionFactory factory)
    {
        // A null argument is ignored, so a registered factory can be replaced but never cleared.
        if (factory == null) { return; }
        factory_ = factory;
    }

    /**
     * 接続ファクトリを返します。
     * 
     * @return 登録されている接続ファクトリ (未登録の場合は <code>null</code>)
     */
    public static ConnectionFactory get()
    {
        return factory_;
    }
}
