/*
 * Reports which objects still refer to traced instances, using native methods that keep the trace
 * ids and fill an int work area. checkReferenceTrace first asks whether the instance has been
 * collected; if not, it has nReferenceTrace fill the buffer and, when given a stream, walks the
 * buffer's records to print each referring instance and each root kind.
 * checkRegisteredReferenceTrace asks nGetNext for every active id in turn and checks each one.
 */
package jp.co.belsabex.extra.util;

import java.io.PrintStream;

/**
 * 参照管理してるオブジェクトが、他のオブジェクトから参照されてるかどうかを
 * チェックします。
 *
 */
public final class ReferenceTrace {
	/**
	 * Work area of 4096 ints; a trace that needs more ends in the ArrayIndexOutOfBoundsException
	 * handler below.
	 */
	private static final int BUFFSIZE = 0x1000;
	private 			 ReferenceTrace()
	{}
	/**
	 * 指定インスタンスへの参照関係をトレースするIdを取得する。<br>
	 *
	 * @param obj トレースするインスタンス
	 * @return トレースID
	 */
	public static synchronized native long addReferenceTrace( Object obj );

	/**
	 * 指定インスタンスをトレース表示する。<br>
	 * 処理負荷が大きいので正式リリース時には使用をしない事を推奨。
	 *
	 * @param id トレース開始時に取得したトレースID。
	 * @param out 出力ストリーム（nullの時は出力なし）。
	 * @return 有効参照がある場合true。関連参照がない場合false。
	 */
	public static synchronized boolean checkReferenceTrace( long id, PrintStream out )
	{
		return	checkReferenceTrace( id, out, null );
	}

	/**
	 * 指定インスタンスへの参照関係をトレースするIdを破棄する。<br>
	 *
	 * @param id トレースID
	 */
	public static synchronized native void removeReferenceTrace( long id );

	/**
	 * トレースしてるID群をすべて破棄する<br>
	 */
	public static synchronized native void removeAllReferenceTrace();

	/** アクティブ(破棄されてない）なトレースをすべて参照表示する。
	 * @param out 出力ストリーム
	 */
	public static synchronized void checkRegisteredReferenceTrace( PrintStream out )
	{
		int idx = 0;
		// Stops when nGetNext returns -1 for an index.
		for ( ;; ) {
			long id = nGetNext( idx );
			if ( id == -1 ) break;
			checkReferenceTrace( id, out );
			idx++;
		}
	}
	/**
	 * 指定インスタンスをトレース表示する。<br>
	 * 処理負荷が大きいのでインスタンス数が多い場合かなり重くなる。<br>
	 * 処理負荷が大きいので正式リリース時には使用をしない事を推奨。<br>
	 *
	 * @param id トレース開始時に取得したトレースID。
	 * @param out 出力ストリーム（nullの時は出力なし）。
	 * @param label 指定文字列をまずはじめに表示(nullでもよい）
	 * @return 有効参照がある場合true。関連参照がない場合false。
	 */
	public static synchronized boolean checkReferenceTrace( long id, PrintStream out, String label )
	{
		// The buffer exists only when there is a stream to print to; otherwise nReferenceTrace is
		// passed null and only its result is used.
		final int buff[] = (out != null) ? new int[BUFFSIZE] : null;
		if ( nCollected( id )) {
			if ( out != null ) {
				if ( label == null ) {
					out.println( "=== id:0x"+HexUtil.toHexStringUpper(id)+" was collected by GC." );
				} else {
					out.println( "=== ["+label+"] id:0x"+HexUtil.toHexStringUpper(id)+" was collected by GC." );
				}
				out.println();
			}
			return	false;
		}
		// Layout, as read below: each record is a class id and an address, followed by entries
		// ending in -1; a record class id of 0 ends the buffer.
		boolean	bRefedObject = nReferenceTrace( id, buff );
		if ( out != null ) {
			/* 関係ある参照をすべて出力 */
			try
			{
				int idx = 0;
				int classId = buff[idx++];
				while ( classId != 0 ) {
					int instAddress = buff[idx++];
					String	s = nGetClassName( classId );
					// idx is 2 only after the first record's two words, so the header is printed
					// once, and only when there is at least one record.
					if ( idx == 2 ) {
						if ( label == null ) {
							out.println( "=== id:0x"+HexUtil.toHexStringUpper(id) );
						} else {
							out.println( "=== ["+label+"] id:0x"+HexUtil.toHexStringUpper(id) );
						}
					}
					out.println( s+"(&"+HexUtil.toHexStringUpper(instAddress)+")" );

					for ( ;; ) {
						int		statusId = buff[idx++];
						// An even entry is the class id of a referring instance followed by its
						// address; an odd entry is a root marker, and two markers carry one extra
						// word.
						if ( (statusId&1) == 0 ) {
							/* この値は参照しているインスタンスのクラスＩＤ(&1==0) */
							s = nGetClassName( statusId );
							int		address = buff[idx++];
							out.println( "    "+s+"(&"+HexUtil.toHexStringUpper(address)+")" );
						} else {
							if ( statusId == -1 ) {
								/* 参照情報終端 */
								break;
							}
							/* ルート情報表示 */
							out.print( "    This is a root object. (" );
							switch ( statusId ) {
							default:
								// An unknown odd marker throws RuntimeException, which is not
								// caught here.
								throw new RuntimeException( "unexpected value." );
							case 0x00001:	/* thread instance */
								out.println( "active thread instance)" );
								break;
							case 0x10001:	/* thread target */
								out.println( "active thread target)" );
								break;
							case 0x20001:	/* stack and local variables */
								Thread	thread = nToThread( buff[idx++] );
								if ( thread != null ) {
									out.println( "referred from \""+thread.getName()+"\" thread's stack or local)" );
								} else {
									out.println( "referred from thread's stack or local)" );
								}
								break;
							case 0x30001:	/* loadablemodule */
								out.println( "LoadableModule)" );
								break;
							case 0x40001:	/* Global Memory */
								out.println( "referred from Global Memory)" );
								break;
							case 0x50001:	/* constantpool string */
								out.println( "constantpool string)" );
								break;
							case 0x60001:	/* class field */
								s = nGetClassName( buff[idx++] );
								out.println( "referred from "+s+"'s class field)" );
								break;
							}
						}
					}

					classId = buff[idx++];
				}
				// Printed after the records when the native trace found no live reference.
				if ( !bRefedObject ) {
					out.println( "    No one referred this instance." );
				}
				out.println();
			} catch ( ArrayIndexOutOfBoundsException e ) {
				out.println( "\nBecause the reference relationship was complex, the work area was insufficient." );
			}
		}
		return	bRefedObject;
	}

	private static native boolean		nCollected( long id );
	private static native long			nGetNext( int idx );
	private static native boolean		nReferenceTrace( long id, int ary[] );
	private static native String		nGetClassName( int classId );
	private static native Thread		nToThread( int threadId );
}
