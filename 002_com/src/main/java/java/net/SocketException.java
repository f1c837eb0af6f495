package java.net;

import java.io.IOException;

/**
 * ソケットが存在しない場合に発生します。
 */
public class SocketException extends IOException {
}
