/*
 * Tests the command-line entry point Main by capturing what it prints for each command. A keystore
 * with one RSA key and its exported certificate are created once per class with the JDK keytool in
 * a temporary folder, and the sign tests share those paths. Signatures are checked with
 * Verify.verify, open file handles are looked up under /proc, and the call command runs against a
 * local HTTP server.
 */
package jes.open.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class MainTest {

	/**
	 * (?m) lets ^ and $ match at line ends, so a line of at least 64 uppercase hex digits is found
	 * anywhere in the output.
	 */
	private static final Pattern SIGNATURE = Pattern.compile("(?m)^[0-9A-F]{64,}$");

	/**
	 * As a class rule, the folder exists before makeKeystore runs and is deleted after all tests.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static String keystore;
	private static String certificate;

	@BeforeClass
	public static void makeKeystore() throws Exception {
		keystore = new File(folder.getRoot(), "my.keystore").getPath();
		certificate = new File(folder.getRoot(), "my.cer").getPath();
		// The key password differs from the store password, so the tests can tell which wrong
		// password is reported.
		keytool("-genkeypair", "-keyalg", "RSA", "-storetype", "JKS", "-keystore", keystore, "-alias", "myKey",
				"-storepass", "storePassword1", "-keypass", "keyPassword1", "-dname", "CN=test", "-validity", "1");
		keytool("-exportcert", "-keystore", keystore, "-alias", "myKey", "-storepass", "storePassword1", "-file", certificate);
	}

	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		// Uses the keytool of the running Java installation rather than whichever one PATH holds.
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).inheritIO().start();
		// A non-zero keytool exit fails setup, with the arguments as the message.
		assertEquals(Arrays.toString(args), 0, process.waitFor());
	}

	/** Runs Main.main as the jar does and returns what it printed. */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer; the finally block restores the real
		// stream even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** The paths this process holds open, one per line (Linux only). */
	private static String openFiles() throws IOException {
		StringBuilder files = new StringBuilder();
		// Each entry is a descriptor whose link target is the open path; descriptors closed before
		// they are read throw and are skipped.
		for (String fd : new File("/proc/self/fd").list()) {
			try {
				files.append(Files.readSymbolicLink(Paths.get("/proc/self/fd", fd))).append('\n');
			} catch (IOException e) {
			}
		}
		return files.toString();
	}

	private static String sign(String token, String storepass, String keypass) {
		return run("-sign", token, keystore, "myKey", storepass, keypass);
	}

	@Test
	public void tokenPrintsCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String before = df.format(new Date());
		String token = run("-token").trim();
		String after = df.format(new Date());
		// The pattern has a fixed width of 17 digits, as in 20200511145656522, so comparing the
		// strings orders them by time.
		assertTrue(token, token.matches("\\d{17}"));
		assertTrue(token, before.compareTo(token) <= 0 && token.compareTo(after) <= 0);
	}

	@Test
	public void signatureVerifiesOnlyForItsText() throws IOException {
		String out = sign("20200511145656522", "storePassword1", "keyPassword1");
		Matcher matcher = SIGNATURE.matcher(out);
		assertTrue(out, matcher.find());
		String signature = matcher.group();
		// The output must be the signature and one line separator, with nothing else.
		assertEquals(signature + System.lineSeparator(), out);

		assertTrue(Verify.verify("20200511145656522", signature, certificate));
		// A changed last digit, an odd-length signature, non-hex characters and a missing
		// certificate must each return false rather than throw.
		assertFalse(Verify.verify("20200511145656523", signature, certificate));
		assertFalse(Verify.verify("20200511145656522", signature.substring(1), certificate));
		assertFalse(Verify.verify("20200511145656522", "ZZ" + signature.substring(2), certificate));
		assertFalse(Verify.verify("20200511145656522", signature, certificate + ".missing"));
		// The certificate file must be closed again after verification.
		String openFiles = openFiles();
		assertFalse(openFiles, openFiles.contains(certificate));
	}

	@Test
	public void signFailuresPrintNoSignature() throws IOException {
		String missing = run("-sign", "20200511145656522", keystore + ".missing", "myKey", "storePassword1", "keyPassword1");
		assertTrue(missing, missing.contains("未找到keystore文件"));
		String wrongStorepass = sign("20200511145656522", "wrong", "keyPassword1");
		assertTrue(wrongStorepass, wrongStorepass.contains("获取keyStore文件失败"));
		// The keystore must be closed even after loading it fails.
		String openFiles = openFiles();
		assertFalse(openFiles, openFiles.contains(keystore));
		String wrongKeypass = sign("20200511145656522", "storePassword1", "wrong");
		assertTrue(wrongKeypass, wrongKeypass.contains("请检查私钥密码"));
		for (String out : Arrays.asList(missing, wrongStorepass, wrongKeypass)) {
			assertFalse(out, SIGNATURE.matcher(out).find());
		}

		// With too few arguments, the sign help entry is printed after the error message.
		String tooFew = run("-sign", "20200511145656522", keystore);
		assertTrue(tooFew, tooFew.startsWith("命令参数错误") && tooFew.contains("    -sign token值"));
	}

	@Test
	public void callPrintsTheBodyOrNothing() throws Exception {
		// Port 0 lets the system pick a free port, read back below as the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/hello");
			// /hello returns 200 with two lines; every other path returns 404 with a body.
			byte[] body = (found ? "line1\nline2\n" : "no such page").getBytes("utf-8");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The body's lines are expected joined with no separator, followed by one line
			// separator.
			assertEquals("line1line2" + System.lineSeparator(), run("-call", base + "/hello"));
			String error = run("-call", base + "/missing");
			// On a 404 the error message appears, but the server's error body must not.
			assertTrue(error, error.contains("发送GET请求出现异常") && !error.contains("no such page"));
		} finally {
			server.stop(0);
		}

		String noUrl = run("-call");
		assertTrue(noUrl, noUrl.startsWith("命令参数错误") && noUrl.contains("    -call url"));
	}

	@Test
	public void badCommandsPrintTheHelp() {
		String help = run();
		for (String entry : Arrays.asList("    -token ", "    -sign ", "    -call ", "    -? ")) {
			assertTrue(help, help.contains(entry));
		}
		// An unknown dash command, plain text and a bare dash each print their message followed by
		// the full help.
		assertEquals("不支持命令：-foo" + System.lineSeparator() + help, run("-foo"));
		assertEquals("输入的命令格式不合法！" + System.lineSeparator() + help, run("abc"));
		assertEquals("输入的命令格式不合法！" + System.lineSeparator() + help, run("-"));
	}
}
