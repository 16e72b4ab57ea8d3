package com.evlaren.image;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/** Copies the stream to its end; a read or write failure ends the copy quietly. */
	public static void CopyStream(InputStream is, OutputStream os) {
		byte[] bytes = new byte[1024];
		try {
			for (int count; (count = is.read(bytes)) != -1;) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
