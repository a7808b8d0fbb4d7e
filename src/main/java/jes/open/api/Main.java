package jes.open.api;

public class Main {

	public static final String PACKAGE = "jes.open.api.";

	public static void main(String[] args) {

		String className = "";

		// No arguments, a first argument without a dash or with nothing after it, or "-?" all fall
		// back to Help.
		if (args.length == 0 || !args[0].startsWith("-") || args[0].length() < 2 || args[0].equals("-?")) {
			if (args.length != 0) {
				System.out.println("输入的命令格式不合法！");
			}
			className = Main.PACKAGE + "Help";
		} else {
			String type = args[0];
			// The flag maps to a class name by upper-casing its first letter after the dash, e.g.
			// "-call" gives jes.open.api.Call.
			className = Main.PACKAGE + type.substring(1, 2).toUpperCase() + type.substring(2);
		}

		JesOpenHandle jesOpenHandle = null;
		try {
			jesOpenHandle = (JesOpenHandle) Class.forName(className).newInstance();
		} catch (Exception e) {
			// An unknown command falls back to Help.
			try {
				System.out.println("不支持命令：" + args[0]);
				jesOpenHandle = (JesOpenHandle) Class.forName(Main.PACKAGE + "Help").newInstance();
			} catch (Exception e2) {
			}
		}
		jesOpenHandle.execute(args);

	}

}
