/*
 * Declares only a private constructor, so no code outside the class can create an instance.
 */
package jp.co.belsabex.avm;

/**
 * VMの補助クラスです。
 */

public final class VM {
	private VM() {}
}
