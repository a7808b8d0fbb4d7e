/*
 * Converts between byte arrays and uppercase hexadecimal text at two digits per byte, with
 * hex2byte reading the ASCII bytes of that text back into the original bytes.
 */
package jes.open.api;

public class CustomUtil {

	/**
	 * 字节数组转为十六进制文本，每个字节两位
	 *
	 * @param b 字节数组
	 * @return 十六进制文本
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder hex = new StringBuilder();
		for (byte n : b) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so -1 prints as FF instead of
			// a sign-extended FFFFFFFF.
			hex.append(String.format("%02X", n & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 十六进制文本的字节转回原字节数组
	 *
	 * @param b 十六进制文本的字节
	 * @return 原字节数组
	 * @throws IllegalArgumentException 长度为奇数或含有非十六进制字符时
	 */
	public static byte[] hex2byte(byte[] b) {
		if (b.length % 2 != 0) {
			throw new IllegalArgumentException("十六进制文本长度不是偶数：" + b.length);
		}
		byte[] result = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			int high = Character.digit(b[n], 16);
			int low = Character.digit(b[n + 1], 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("不是十六进制字符：" + new String(b, n, 2));
			}
			// Character.digit accepts either letter case; for example "7f" gives 7 and 15, so
			// 0x7F, and "FF" gives 255, cast to -1.
			result[n / 2] = (byte) ((high << 4) | low);
		}
		return result;
	}
}
