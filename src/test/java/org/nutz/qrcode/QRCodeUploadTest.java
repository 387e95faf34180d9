/*
 * Runs org.nutz.qrcode.Test.main with System.out captured. It expects one printed line for each of
 * vehicles 1, 2, 3, 7 and 8: a stored file name and the id joined by "__". Each stored image must
 * decode to that vehicle's check-in content.
 */
package org.nutz.qrcode;

import static org.junit.Assert.assertEquals;

import com.zalralor.nuocommon.sao.SaoYiSao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class QRCodeUploadTest {

	@Test
	public void mainUploadsOneQRCodeForEachVehicle() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			org.nutz.qrcode.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the output splits the same way on every platform.
		String[] lines = printed.toString("UTF-8").trim().split("\\R");
		int[] ids = { 1, 2, 3, 7, 8 };
		assertEquals(ids.length, lines.length);
		for (int i = 0; i < ids.length; i++) {
			String[] nameId = lines[i].split("__");
			assertEquals(String.valueOf(ids[i]), nameId[1]);
			assertEquals(SaoYiSao.vehicleDakaQRCode(ids[i]), QRCode.from(new File("stubs/storage", nameId[0])));
		}
	}
}
