package jp.co.belsabex.micro.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.belsabex.io.ConnectionFactory;
import jp.co.belsabex.io.ConnectionFactoryManager;
import jp.co.belsabex.io.ResourceConnection;

/**
 * 接続を取得するためのファクトリです。
 * 
 */
public class Connector
{
    /**
     * 入力用に接続を開く時に指定します。
     */
    public static final int READ = 1;

    /**
     * 出力用に接続を開く時に指定します。
     */
    public static final int WRITE = 2;

    /**
     * 入力／出力用に接続を開く時に指定します。
     */
    public static final int READ_WRITE = (READ | WRITE);

    /**
     * 
     * コンストラクタです。
     */
    private Connector() {
    }

    /**
     * URL で一致する接続に対して入力ストリームを開きます。
     * <p>
     * 操作の便宜の為だけに用意されたものです。このメソッドを使うと、
     * Connector.open (URL); ((InputConnection)c).openInputStream () ;
     * を呼び出すのと同じ意味になります。
     * 
     * @param name 接続先を示す URL 文字列
     * @return 追加のパラメータなしで開かれる InputStream インスタンス
     * @exception IllegalArgumentException URL 文字列の構文が不正の場合にスローされます。
     * @exception ConnectionNotFoundException 要求された URL と一致する接続が見つけられない場合にスローされます。
     * @exception SecurityException 接続が許可されなかった場合や、リソースのアクセス許可が不十分な場合にスローされます。
     * @exception IOException I/O エラーの場合にスローされます。
     * @see Connector
     */
    public static InputStream openInputStream(final String name)
                                                       throws IOException
    {
        // The connection is closed right after the stream is taken, and the stream stays in use. A
        // connection that is not an InputConnection gives ClassCastException.
        InputConnection aInCon = (InputConnection)open(name, READ, false);
        InputStream aIn = aInCon.openInputStream();
        aInCon.close();
        return aIn;
    }

    /**
     * URL で一致する接続に対してデータ入力ストリームを開きます。
     * 
     * <p>
     * 操作の便宜の為だけに用意されたものです。このメソッドを使うと、
     * Connector.open (URL); ((InputConnection)c).openDataInputStream ();
     * を呼び出すのと同じ意味になります。
     * 
     * @param name 接続先を示す URL 文字列
     * @return 追加のパラメータなしで開かれる DataInputStream インスタンス
     * @exception IllegalArgumentException URL 文字列の構文が不正の場合にスローされます。
     * @exception ConnectionNotFoundException 要求された URL と一致する接続が見つけられない場合にスローされます。
     * @exception SecurityException 接続が許可されなかった場合や、リソースのアクセス許可が不十分な場合にスローされます。
     * @exception IOException I/O エラーの場合にスローされます。
     * @see Connector
     */
    public static DataInputStream openDataInputStream(final String name)
                                                               throws IOException
    {
        InputConnection aInCon = (InputConnection)open(name, READ, false);
        DataInputStream aIn = aInCon.openDataInputStream();
        aInCon.close();
        return aIn;
    }

    /**
     * URL で一致する接続に対して出力ストリームを開きます。
     * 
     * <p>
     * 操作の便宜の為だけに用意されたものです。このメソッドを使うと、
     * Connector.open (URL); ((OutputConnection)c).openOutputStream (); を呼び出すのと同じ意味になります。
     * 
     * @param name 接続先を示す URL 文字列
     * @return 追加のパラメータなしで開かれる OutputStream インスタンス
     * @exception IllegalArgumentException URL 文字列の構文が不正の場合にスローされます。
     * @exception ConnectionNotFoundException 要求された URL と一致する接続が見つけられない場合にスローされます。
     * @exception SecurityException 接続が許可されなかった場合や、リソースのアクセス許可が不十分な場合にスローされます。
     * @exception IOException I/O エラーの場合にスローされます。
     * @see Connector
     */
    public static OutputStream openOutputStream(final String name)
                                                         throws IOException
    {
        OutputStream aOut;
        try {
            OutputConnection aOutCon = (OutputConnection)open(name, WRITE, false);
            aOut = aOutCon.openOutputStream();
            aOutCon.close();
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException(e.toString());
        }
        return aOut;
    }

    /**
     * URL で一致する接続に対してデータ出力ストリームを開きます。
     * 
     * <p>
     * 操作の便宜の為だけに用意されたものです。このメソッドを使うと、
     * Connector.open (URL); ((OutputConnection)c).openDataOutputStream (); を呼び出すのと同じ意味になります。
     * 
     * @param name 接続先を示す URL 文字列
     * @return 追加のパラメータなしで開かれる DataOutputStream インスタンス
     * @exception IllegalArgumentException URL 文字列の構文が不正の場合にスローされます。
     * @exception ConnectionNotFoundException 要求された URL と一致する接続が見つけられない場合にスローされます。
     * @exception SecurityException 接続が許可されなかった場合や、リソースのアクセス許可が不十分な場合にスローされます。
     * @exception IOException I/O エラーの場合にスローされます。
     * @see Connector
     */
    public static DataOutputStream openDataOutputStream(final String name)
                                                    throws IOException
    {
        DataOutputStream aOut;
        try {
            OutputConnection aOutCon = (OutputConnection)open(name, WRITE, false);
            aOut = aOutCon.openDataOutputStream();
            aOutCon.close();
        }
        catch (IllegalArgumentException e)
        {
            // Same conversion as in openOutputStream.
            throw new IOException(e.toString());
        }
        return aOut;
    }

    /**
     * 読み込み／書き込みモードで URL に対して接続を行います。
     * 
     * @param name 接続先を示す URL 文字列
     * @return 接続先のための接続のオブジェクト
     * @exception IllegalArgumentException URL 文字列の構文が不正の場合にスローされます。
     * @exception ConnectionNotFoundException 要求された URL と一致する接続が見つけられない場合にスローされます。

     * @exception SecurityException 接続が許可されなかった場合や、リソースのアクセス許可が不十分な場合にスローされます。
     * @exception IOException I/O エラーの場合にスローされます。
     * @see Connector
     */
    public static Connection open(final String name) throws IOException
    {
        return open(name, READ_WRITE);
    }

    /**
     * 要求された接続を返します。
     * 
     * @param name 接続先を示す URL 文字列
     * @param mode 接続のモード
     * @return 接続先のための接続のオブジェクト
     * @exception IllegalArgumentException URL 文字列の構文が不正の場合や、サーバーサイドがサポートしていないモードが渡された場合にスローされます。
     * @exception ConnectionNotFoundException 要求された URL と一致する接続が見つけられない場合にスローされます。
     * @exception SecurityException 接続が許可されなかった場合や、リソースのアクセス許可が不十分な場合にスローされます。
     * @exception IOException I/O エラーの場合にスローされます。
     * @see Connector
     */
    public static Connection open(final String name,
                                  final int mode)
                                  throws IOException
    {
        return open(name, mode, false);
    }

    /**
     * 要求された接続を返します。
     * 
     * @param name 接続先を示す URL 文字列
     * @param mode 接続のモード
     * @param timeouts タイムアウト例外を用いるか
     * @return 接続先のための接続のオブジェクト
     * @exception IllegalArgumentException URL 文字列の構文が不正の場合や、サーバーサイドがサポートしていないモードが渡された場合にスローされます。
     * @exception ConnectionNotFoundException 要求された URL と一致する接続が見つけられない場合にスローされます。
     * @exception SecurityException 接続が許可されなかった場合や、リソースのアクセス許可が不十分な場合にスローされます。
     * @exception IOException I/O エラーの場合にスローされます。
     * @see Connector
     */
    public static Connection open(final String name,
                                  final int mode,
                                  final boolean timeouts)
                                  throws IOException
    {
        ConnectionFactory factory = ConnectionFactoryManager.get();
        if (factory != null) {
            Connection conn = factory.find(name, mode, timeouts);
            if (conn != null) {
                return conn;
            }
        }
        // When no factory match is found, a null name throws NullPointerException here.
        if (name.startsWith("resource://")) {
            // The mode must be exactly READ, so READ_WRITE is refused too.
            if (mode != READ) {
                throw new IllegalArgumentException("resource is read only");
            }
            return new ResourceConnection(name);
       } else {
            throw new ConnectionNotFoundException(name);
       }
    }
}
