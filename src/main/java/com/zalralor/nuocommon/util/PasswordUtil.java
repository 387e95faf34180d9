/*
 * Hashes a password with SHA-256 through JFinal's EncryptionKit. It verifies a password by hashing
 * it again and comparing the two strings exactly.
 */
package com.zalralor.nuocommon.util;

import com.jfinal.kit.EncryptionKit;

/**
 * 密码的单向加密与校验
 */
public class PasswordUtil {

	public static String encrypt(String password) {
		return EncryptionKit.sha256Encrypt(password);
	}

	public static boolean verify(String password, String encrypted) {
		return encrypt(password).equals(encrypted);
	}
}
