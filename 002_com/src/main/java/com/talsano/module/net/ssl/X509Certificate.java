/*
 * Empty certificate type whose package-private constructor lets only this package create
 * instances.
 */
package com.talsano.module.net.ssl;

public class X509Certificate {
	X509Certificate() {
	}
}
