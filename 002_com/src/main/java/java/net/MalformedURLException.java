package java.net;

import java.io.IOException;

/**
 * URLの生成、初期化時にスローされる例外
 */
public class MalformedURLException extends IOException {
}
