package jes.open.api;

/**
 * Handlers are created by class name from the command flag, so each needs a public no-arg
 * constructor.
 */
public interface JesOpenHandle {

	/**
	 * 执行
	 * @param args 命令行参数
	 */
	void execute(String... args);

	/**
	 * 提示
	 */
	void helpMsg();
}
