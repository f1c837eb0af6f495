/*
 * Loads and runs one application module from a file. The constructor records the file name; start
 * reads the whole file, splits off any bytes appended after the length stored in its header,
 * builds a LoadableModule from the rest, runs it and then destroys it. The file name, the appended
 * data and the busy flag are static and guarded by lockObj, so every instance shares them and only
 * one start can run at a time. When start returns, dispose has cleared the file name, so the
 * constructor must be called again before the next start.
 */
package jp.co.belsabex.avm.pluginbase;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.belsabex.avm.AppendResource;
import jp.co.belsabex.avm.LoadableModule;
import jp.co.belsabex.avm.LoadableModuleException;

public final class PluginLoader
{

	//******************************************************
	//*
	//*		パブリック
	//*
	//******************************************************

	/**
	 * コンストラクタ
	 */
	public PluginLoader( String mainCapName )
	{
		// Rejected while start is running, because capfile is shared static state that start keeps
		// reading in its error messages.
		synchronized( lockObj )
		{
			if( fBusy )
			{
				throw new IllegalStateException("already active");
			}
			capfile = mainCapName;
		}
	}

	/**
	 * セットされているアプリデータを返す。
	 */
	public static AppendResource getAppendResource()
	{
		synchronized( lockObj )
		{
			// Null until a start finds appended data, and null again once start's final dispose
			// clears it, so callers see a value only while the application runs.
			return	ar;
		}
	}

	/**
	 * CAPファイル名をクリアする
	 */
	public void dispose()
	{
		synchronized( lockObj )
		{
			if( fBusy )
			{
				throw new IllegalStateException("application is still running.");
			}
			// With capfile null, a later start throws IllegalStateException until a constructor
			// supplies a name again.
			capfile = null;
			ar = null;
		}
	}

	/**
	 * 処理開始
	 */
	public void start()
	{
		synchronized( lockObj )
		{
			// The busy check, the capfile check and setting fBusy happen under one lock, so two
			// threads cannot both pass them.
			if( fBusy )
			{
				throw new IllegalStateException("application is already stated.");
			}
			if( capfile == null )
			{
				throw new IllegalStateException("application is already finished.");
			}
			fBusy = true;
		}

		// The outer finally resets fBusy and disposes on every exit, including exceptions thrown
		// while reading, checking or running.
		try
		{
			byte[] buff = null;
			try
			{
				buff = xGetFileBytes( capfile );
			}
			catch( IOException e )
			{
				throw new RuntimeException("read error in "+capfile);
			}

			//********************************************************
			// バッファチェック（アプリデータ付加チェック）
			//********************************************************
			{
				int	fileLength = buff.length;

				// Eight bytes are the minimum because the module length is read from bytes 4 to 7.
				if( fileLength < 8 )
				{
					throw new RuntimeException("bad length, file:"+capfile);
				}
				// Bytes 4 to 7 hold the module length, big-endian. For example, 00 00 01 2C gives
				// 300, so in a 340-byte file the last 40 bytes become the AppendResource and buff
				// is cut to 300. Byte 4 needs no mask because shifting it by 24 pushes its sign
				// bits out.
				int	capLength
					= ( buff[4]    << 24 )
					| ( (buff[5]&0xFF) << 16 )
					| ( (buff[6]&0xFF) << 8 )
					| ( buff[7]&0xFF );
				// A negative or too small length, or one past the end of the file, is rejected. An
				// exact match means nothing is appended, and ar is left as it is.
				if( capLength < 8 || capLength > fileLength )
				{
					throw new RuntimeException("bad length, file:"+capfile);
				}
				else if( capLength != fileLength )
				{
					// データが付加されている
					int		dataLength = fileLength - capLength;
					byte[]	datas = new byte[dataLength];
					System.arraycopy( buff, capLength, datas, 0, dataLength );
					byte[]	newbuff = new byte[capLength];
					System.arraycopy( buff, 0, newbuff, 0, capLength );

					buff = newbuff;
					ar = new AppendResource( datas );
				}
			}

			LoadableModule	lm = null;
			try
			{
				lm = xCreateLoadableModule( buff );
			}
			catch( LoadableModuleException e )
			{
				throw new RuntimeException("error in create LoadableModule instance from "+capfile);
			}

			//********************************************************
			// アプリ起動
			//********************************************************
			try
			{
				// エントリメソッドでアプリ起動
				lm.invokeEntryMethod();
			}
			catch( LoadableModuleException e )
			{
				// If the entry method cannot be invoked, the module's instance is run as a
				// Runnable on a new thread instead, and start waits for it as for the entry
				// method, so destroy and dispose below come after the application has ended.
				try
				{
					// Runnableインスタンスとしてアプリ起動
					Runnable	app = (Runnable)lm.createInstance();
					Thread	thread = new Thread( app );
					thread.start();
					thread.join();
				}
				catch( LoadableModuleException e2 )
				{
					throw new RuntimeException("error in invokeEntryMethod & createInstance method.");
				}
				catch( InterruptedException e2 )
				{
				}
			}
			finally
			{
				try
				{
					// Runs whether the entry method or the Runnable path was used; a failure here
					// is dropped so the outer finally still resets the state.
					lm.destroy();
				}
				catch( LoadableModuleException e )
				{
				}
			}
		}
		finally
		{
			synchronized( lockObj )
			{
				// Cleared before dispose, since dispose throws while fBusy is set.
				fBusy = false;
			}
			dispose();
		}
	}

	//******************************************************
	//*
	//*		プライベート
	//*
	//******************************************************

	/**
	 * CAPファイル初期化
	 */
	private static LoadableModule	xCreateLoadableModule( byte[] aBuff ) throws LoadableModuleException
	{
		return new LoadableModule(aBuff);
	}

	/**
	 * ファイル取得
	 */
	private static byte[] xGetFileBytes( String filename ) throws IOException
	{
		FileInputStream fis = new FileInputStream(filename);
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The file is copied in 512-byte chunks until read returns -1; an empty file gives an
			// empty array, which the length check then rejects.
			byte[]	buff = new byte[BUFFSIZE];

			for(;;)
			{
				int sz = fis.read( buff );
				if( sz == -1 )
				{
					break;
				}
				os.write( buff, 0, sz );
			}

			return	os.toByteArray();
		}
		finally
		{
			fis.close();
		}
	}

	private static final int		BUFFSIZE = 512;
	private static final boolean	DEBUG = false;
	private static 		 String		capfile;
	private static       AppendResource	ar = null;
	private static       Object		lockObj = new Object();
	private static       boolean	fBusy = false;

}
