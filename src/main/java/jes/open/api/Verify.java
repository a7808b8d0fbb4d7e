/*
 * Checks an RSA signature of the kind Sign produces. It reads the public key from an X.509
 * certificate file, then verifies the given signature text against the plain text. Failures while
 * loading the certificate or checking the signature are printed and turned into false instead of
 * being thrown.
 */
package jes.open.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Verify {

	public static final String SHA1WithRSA = "SHA1WithRSA";

	/**
	 * 验证签名
	 *
	 * @param plainText         签名前明文
	 * @param sign              签名值
	 * @param publicKeyFilePath 公钥路径
	 * @return 签名是否有效
	 */
	public static boolean verify(String plainText, String sign, String publicKeyFilePath) {
		File keyFile = new File(publicKeyFilePath);
		// Only existence is checked here; a directory passes, then fails when opened and returns
		// false through the catch below.
		if (!keyFile.exists()) {
			System.out.println("秘钥文件不存在：" + publicKeyFilePath);
			return false;
		}

		PublicKey publicKey = null;

		try {
			InputStream inStream = new FileInputStream(keyFile);
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate oCert = (X509Certificate) cf.generateCertificate(inStream);
				publicKey = oCert.getPublicKey();
			} finally {
				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("获取公钥信息出现异常");
			e.printStackTrace();
			return false;
		}

		try {
			return verify(plainText, sign, publicKey);
		} catch (Exception e) {
			System.out.println("验证签名过程中出现异常，请填写正确格式的验签内容！");
			e.printStackTrace();
		}
		return false;
	}

	private static boolean verify(String plainText, String sign, PublicKey publicKey) throws Exception {

		Signature signature = Signature.getInstance(SHA1WithRSA);
		signature.initVerify(publicKey);
		signature.update(plainText.getBytes());

		// The signature text is converted with CustomUtil.hex2byte, the counterpart of the
		// CustomUtil.byte2hex step in Sign.sign; anything it throws makes the public verify return
		// false.
		byte[] signDecode = CustomUtil.hex2byte(sign.getBytes());
		return signature.verify(signDecode);
	}

}
