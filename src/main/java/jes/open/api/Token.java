/*
 * Implements the -token command by printing the current local time as a 17-digit yyyyMMddHHmmssSSS
 * string, from year down to milliseconds.
 */
package jes.open.api;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Token implements JesOpenHandle {
	@Override
	public void execute(String... args) {
		System.out.println(Token.getToken());
	}

	@Override
	public void helpMsg() {
		System.out.println("    -token       获取token");
		System.out.println("                 示例:java -jar jesOpenAPI.jar -token");
	}

	public static String getToken() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
		return df.format(new Date());
	}
}
