/*
 * Implements the -sign command. It loads a private key from a JKS keystore file and prints an RSA
 * signature over the given token text. execute takes five values after the command word, calls the
 * public sign, and prints either the signature or a blank line. The public sign checks the file,
 * opens the keystore with the store password, extracts the key with the key password, and then
 * hands the key to the private sign. Each stage prints its own message and returns null on
 * failure.
 */
package jes.open.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

public class Sign implements JesOpenHandle {

	public static final String KEY_STORE = "JKS";
	public static final String SHA1WithRSA = "SHA1WithRSA";

	@Override
	public void execute(String... args) {
		// Needs the command word plus token, keystore path, alias, store password and key
		// password; with fewer than six entries, help is shown instead.
		if (args.length < 6) {
			System.out.println("命令参数错误，请查看帮助信息：");
			helpMsg();
			return;
		}

		String token = args[1];
		String keystoreFile = args[2];
		String alias = args[3];
		String storepass = args[4];
		String keypass = args[5];

		String sign = Sign.sign(token, keystoreFile, alias, storepass, keypass);

		// A null here comes from a failed stage that has already printed its own message, so only
		// a blank line is added.
		if (sign != null && !"".equals(sign)) {
			System.out.println(sign);
		} else {
			System.out.println();
		}

	}

	@Override
	public void helpMsg() {
		System.out.println("    -sign token值 keystore文件路径(keyalg=RSA) alias(keystore别名) storepass(keystore文件密码) keypass(keystore私钥密码)");
		System.out.println("                 使用证书对内容进行签名");
		System.out.println("                 示例:java -jar jesOpenAPI.jar -sign 20200511145656522 \"D:/home/mykey/mykeystore.keystore\" myKey storePassword1 keyPassword1");
	}

	/**
	 * 使用证书对内容进行签名
	 *
	 * @param token        需要签名的文本
	 * @param keystoreFile 秘钥文件路径
	 * @param alias        秘钥别名
	 * @param storepass    秘钥文件密码
	 * @param keypass      秘钥私钥密码
	 */
	public static String sign(String token, String keystoreFile, String alias, String storepass, String keypass) {
		File checkFile = new File(keystoreFile);
		// A missing path or a directory is rejected before the keystore is opened.
		if (!checkFile.exists() || checkFile.isDirectory()) {
			System.out.println("未找到keystore文件，请检查文件是否存在，文件路径：" + keystoreFile);
			return null;
		}

		KeyStore keyStore = null;
		PrivateKey privateKey = null;
		try {
			keyStore = getKeyStore(keystoreFile, alias, storepass);
		} catch (Exception e) {
			System.out.println("获取keyStore文件失败，请检查别名（" + alias + "）和文件密码（" + storepass + "）是否正确！");
			return null;
		}
		try {
			// A wrong key password throws here; an alias with no entry is not caught at this step.
			privateKey = (PrivateKey) keyStore.getKey(alias, keypass.toCharArray());
		} catch (Exception e) {
			System.out.println("获取私钥，请检查私钥密码（" + keypass + "）是否正确！");
			e.printStackTrace();
			return null;
		}

		String signMsg = null;
		try {
			signMsg = sign(token, privateKey);
		} catch (Exception e) {
			System.out.println("签名失败！");
			// After a signing failure signMsg stays null, so the caller gets the same null as for
			// the earlier stages.
			e.printStackTrace();
		}

		return signMsg;
	}

	private static String sign(String plainText, PrivateKey privateKey) throws Exception {
		Signature signature = Signature.getInstance(SHA1WithRSA);
		signature.initSign(privateKey);
		// String.getBytes uses the platform default charset, and Verify encodes plain text the
		// same way, so both sides must share that charset for non-ASCII text.
		signature.update(plainText.getBytes());
		return CustomUtil.byte2hex(signature.sign());
	}

	private static KeyStore getKeyStore(String keyStoreFileName, String alias, String password) throws Exception {
		InputStream inputStream = new FileInputStream(keyStoreFileName);
		KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
		try {
			// A wrong store password throws here; the stream is closed either way.
			keyStore.load(inputStream, password.toCharArray());
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return keyStore;
	}

}
