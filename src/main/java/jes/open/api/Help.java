/*
 * Prints the usage line, then the help entries of the token, sign and call commands, and finally
 * its own -? entry.
 */
package jes.open.api;

public class Help implements JesOpenHandle {
	@Override
	public void execute(String... args) {
		System.out.println("用法：java -jar jesOpenAPI.jar -命令 [参数...]");
		new Token().helpMsg();
		new Sign().helpMsg();
		new Call().helpMsg();
		helpMsg();
	}

	@Override
	public void helpMsg() {
		System.out.println("    -?           显示帮助信息");
		System.out.println("                 示例:java -jar jesOpenAPI.jar -?");
	}
}
