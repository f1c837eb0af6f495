/*
 * Checks that a validator built once with (true, 256, false) accepts ASCII letters and digits in
 * dot-atoms but rejects full-width ones, rejects a blank domain, and accepts a quoted local part
 * holding an escaped backslash.
 */
package com.talsano.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MailAddressValidatorTest {
	private final MailAddressValidator validator = new MailAddressValidator(true, 256, false);

	@Test
	public void dotAtomTakesHalfWidthLettersAndDigitsOnly() {
		assertTrue(validator.validate("Taro.Yamada09@example.co.jp"));
		assertFalse(validator.validate("\uff34aro@example.co.jp"));	// full-width T
		assertFalse(validator.validate("taro@exa\uff10ple.co.jp"));	// full-width 0
	}

	@Test
	public void blankPartIsRejectedAndAQuotedPairIsOneCharacter() {
		assertFalse(validator.validate("taro@ "));
		// The Java literal gives "a\\"@example.jp: the second backslash is escaped by the first,
		// so the closing quote still ends the quoted string.
		assertTrue(validator.validate("\"a\\\\\"@example.jp"));	// "a\\"
	}
}
