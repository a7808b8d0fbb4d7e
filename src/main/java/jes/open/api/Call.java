/*
 * Implements the -call command. It sends an HTTP GET to the URL given as the second argument and
 * prints the response body to standard output. execute checks the argument count and shows help
 * when the URL is missing. sendGet makes the request and returns the body lines joined with no
 * separators, or only what was read before an exception.
 */
package jes.open.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Call implements JesOpenHandle {
	@Override
	public void execute(String... args) {
		// args[0] is the command word itself, so the URL sits at index 1 and any further arguments
		// are ignored.
		if (args.length < 2) {
			System.out.println("命令参数错误，请查看帮助信息：");
			helpMsg();
			return;
		}
		String url = args[1];
		System.out.println(Call.sendGet(url));
	}

	@Override
	public void helpMsg() {
		System.out.println("    -call url    请求url资源");
		System.out.println("                 示例:java -jar jesOpenAPI.jar -call \"http://203.0.113.10:8080/jes/doPartnerSysRequest.html?transCode=getTocken\"");
		System.out.println("                 示例:java -jar jesOpenAPI.jar -call \"http://203.0.113.10:8080/jes/doPartnerSysRequest.html?sysId=test&token=20200505120205333&sign=xxxx\"");
	}

	// 向指定URL发送GET方法的请求
	public static String sendGet(String url) {
		String result = "";
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection connection = realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// Only the connect phase is bounded, at 7000 ms; no read timeout is set here.
			connection.setConnectTimeout(7000);
			// 建立实际的连接
			connection.connect();
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
				result += line;
			}
		} catch (Exception e) {
			// Errors are printed, not rethrown, so callers get an empty or partial string rather
			// than an exception.
			System.out.println("发送GET请求出现异常！" + e);
		}
		// 使用finally块来关闭输入流
		finally {
			// A failure while closing is swallowed so it cannot replace the result already
			// collected.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}
		return result;
	}
}
