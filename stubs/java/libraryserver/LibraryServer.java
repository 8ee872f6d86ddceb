/*
 * Stand-in for the library's web service (sign-in, devices, catalogue and book files), which can't
 * be had here. It serves the SOAP 1.1 methods the app calls at /soap/drm/service/ws/1 and the cover
 * and book files it lists, computing every answer from library.xml and the sample book beside it.
 * Run: java -cp target/classes libraryserver.LibraryServer PORT [DATA_FOLDER]
 */
package libraryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class LibraryServer {

	static final String SOAP_PATH = "/soap/drm/service/ws/1";
	static final String NAMESPACE = "urn:DrmControllerwsdl";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** The app appends these 22 bytes to a device's 10-byte key to make its 32-byte AES key. */
	static final byte[] KEY_SUFFIX = "KEY_SUFFIX_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
	static final String[] BOOK_FIELDS = { "code", "name", "category", "author", "publisher", "online", "borrowed",
			"borrowedExpire", "description", "license" };
	static final int PAGES = 4;

	private final File dataDir;
	private final HttpServer server;
	private final String version;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final List<Map<String, String>> books = new ArrayList<Map<String, String>>();
	/** registerId to {email, deviceId, Base64 key}. */
	private final Map<String, String[]> devices = new ConcurrentHashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	public LibraryServer(File dataDir, int port) throws Exception {
		this.dataDir = dataDir;
		Element library = parse(Files.readAllBytes(new File(dataDir, "library.xml").toPath())).getDocumentElement();
		version = library.getAttribute("version");
		NodeList users = library.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Element u = (Element) users.item(i);
			passwords.put(u.getAttribute("email"), u.getAttribute("password"));
		}
		NodeList list = library.getElementsByTagName("book");
		for (int i = 0; i < list.getLength(); i++) {
			Element b = (Element) list.item(i);
			Map<String, String> book = new HashMap<String, String>();
			for (String f : BOOK_FIELDS)
				book.put(f, b.getAttribute(f));
			book.put("owner", b.getAttribute("owner"));
			books.add(book);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext(SOAP_PATH, this::soap);
		server.createContext("/files/", this::files);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 1 ? args[1] : "stubs/java/libraryserver");
		LibraryServer s = new LibraryServer(data, Integer.parseInt(args[0]));
		System.out.println("Library server stand-in at " + s.getUrl());
	}

	// ---------------------------------------------------------------- SOAP

	private void soap(HttpExchange exchange) throws IOException {
		String method = "";
		try {
			Element call = firstElement(parse(exchange.getRequestBody().readAllBytes())
					.getElementsByTagNameNS(ENV, "Body").item(0));
			method = call.getLocalName();
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					p.put(n.getNodeName(), n.getTextContent());
			String result = answer(method, p, "http://" + exchange.getRequestHeaders().getFirst("Host"));
			send(exchange, 200, "text/xml; charset=utf-8", envelope("<ns1:" + method + "Response xmlns:ns1=\"" + NAMESPACE
					+ "\"><return>" + escape(result) + "</return></ns1:" + method + "Response>"));
		} catch (Exception e) {
			send(exchange, 500, "text/xml; charset=utf-8", envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
					+ escape(method + ": " + e.getMessage()) + "</faultstring></SOAP-ENV:Fault>"));
		}
	}

	String answer(String method, Map<String, String> p, String base) throws Exception {
		switch (method) {
		case "getServerVersion":
			return version;
		case "userLogin2": {
			String password = passwords.get(p.get("email"));
			boolean ok = password != null && md5(password).equalsIgnoreCase(String.valueOf(p.get("password")));
			return "<login><result>" + ok + "</result><message>" + (ok ? "Welcome" : "Wrong e-mail or password")
					+ "</message></login>";
		}
		case "registerDevice": {
			if (!passwords.containsKey(p.get("email")) || p.get("deviceId") == null)
				return "<device><success>0</success><registerId></registerId></device>";
			byte[] key = new byte[10];
			random.nextBytes(key);
			String id = String.format("%016x", random.nextLong());
			devices.put(id, new String[] { p.get("email"), p.get("deviceId"), Base64.getEncoder().encodeToString(key) });
			return "<device><success>1</success><registerId>" + id + "</registerId></device>";
		}
		case "getDeviceSecretKey2":
			return "<secret><key>" + device(p.get("registerId"))[2] + "</key></secret>";
		case "getMyBook2": {
			String[] device = device(p.get("registerId"));
			StringBuilder xml = new StringBuilder("<books>");
			for (Map<String, String> b : books) {
				if (!b.get("owner").equals(device[0]))
					continue;
				xml.append("<book>");
				for (String f : BOOK_FIELDS)
					xml.append('<').append(f).append('>').append(b.get(f)).append("</").append(f).append('>');
				xml.append("<cover>").append(base).append("/files/cover/").append(b.get("code")).append(".png</cover>");
				xml.append("<sidecover>").append(base).append("/files/sidecover/").append(b.get("code")).append(".png</sidecover>");
				xml.append("<downloadUrl>").append(base).append("/files/book/").append(b.get("code")).append("</downloadUrl>");
				xml.append("</book>");
			}
			xml.append("</books>");
			byte[] key = concat(Base64.getDecoder().decode(device[2]), KEY_SUFFIX);
			return "<mybook><content>" + Base64.getEncoder().encodeToString(aes(key, xml.toString().getBytes(StandardCharsets.UTF_8)))
					+ "</content></mybook>";
		}
		default:
			throw new IllegalArgumentException("unknown method");
		}
	}

	private String[] device(String registerId) {
		String[] device = registerId == null ? null : devices.get(registerId);
		if (device == null)
			throw new IllegalArgumentException("unknown device " + registerId);
		return device;
	}

	// ---------------------------------------------------------------- files

	private void files(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		try {
			if (path.length == 4 && (path[2].equals("cover") || path[2].equals("sidecover"))) {
				book(path[3].replace(".png", ""));
				send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, "sample/" + path[2] + ".png").toPath()));
			} else if (path.length == 8 && path[2].equals("book") && path[4].equals("registerId") && path[6].equals("uid")) {
				Map<String, String> book = book(path[3]);
				String[] device = devices.get(path[5]);
				if (device == null || !device[0].equals(book.get("owner")))
					send(exchange, 403, "text/plain", "not your book".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, "application/zip", archive(book.get("license")));
			} else {
				send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 404, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Map<String, String> book(String code) {
		for (Map<String, String> b : books)
			if (b.get("code").equals(code))
				return b;
		throw new IllegalArgumentException("no book " + code);
	}

	/** pages.xml, each page encrypted with the book's license, its thumbnail and its section file. */
	byte[] archive(String license) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		StringBuilder pages = new StringBuilder("<pages><pagecount>" + PAGES + "</pagecount>");
		for (int i = 1; i <= PAGES; i++) {
			String name = String.format("tpages.%04d", i);
			byte[] image = Files.readAllBytes(new File(dataDir, "sample/page" + i + ".png").toPath());
			pages.append("<fpage>").append(i).append("</fpage><fdata>").append(name).append(".fdata</fdata><fmini>").append(name)
					.append(".fmini</fmini><fsections>").append(name).append(".fsections</fsections>");
			put(zip, name + ".fdata", aes(license.getBytes(StandardCharsets.US_ASCII), image));
			put(zip, name + ".fmini", image);
			// One "detail<TAB>link" line a link. Page 1 links to page 3.
			put(zip, name + ".fsections", (i == 1 ? "01:3:index\t100,100#400,100#400,300#100,300\n" : "")
					.getBytes(StandardCharsets.US_ASCII));
		}
		put(zip, "pages.xml", (pages + "</pages>").getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	static byte[] aes(byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return c.doFinal(data);
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		throw new IllegalArgumentException("empty SOAP body");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body>"
				+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
