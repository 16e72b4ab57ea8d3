/*
 * Stand-in for KISA's SEED library (not served by any registry): only the members that
 * Util.SeedEncrypt calls, doing SEED-CBC with PKCS#7 padding through BouncyCastle's SEEDEngine.
 * The key and IV are the given bytes cut or zero-padded to 16.
 */
package org.kisa;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SEED {
	private PaddedBufferedBlockCipher cipher;

	/** mode 1 encrypts, any other decrypts. */
	public void init(int mode, byte[] key, byte[] iv) {
		cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(mode == 1, new ParametersWithIV(new KeyParameter(Arrays.copyOf(key, 16)), Arrays.copyOf(iv, 16)));
	}

	/** Writes the whole blocks of in[0..len) to out from outOffset; returns how many bytes it wrote. */
	public int process(byte[] in, int len, byte[] out, int outOffset) {
		return cipher.processBytes(in, 0, len, out, outOffset);
	}

	/** Writes the last (padded) block to out at offset; returns how many bytes it wrote. */
	public int close(byte[] out, int offset) {
		try {
			return cipher.doFinal(out, offset);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
