/*
 * Stand-in for the maker's web services (software declaration, IAC declaration, results upload).
 * It is the HTTP proxy the JVM is pointed at (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8081):
 * for each request it prints and appends to web-requests.log (working directory) the full URL asked
 * for, and answers 200 "OK".
 * Run: java stubs/WebStub.java [port]   (default 8081)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.FileWriter;
import java.net.InetSocketAddress;

public class WebStub {

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/", ex -> {
			// un proxy riceve l'URL completo nella riga di richiesta
			String url = ex.getRequestURI().toString();
			System.out.println(url);
			try (FileWriter fw = new FileWriter("web-requests.log", true)) {
				fw.write(url + "\n");
			}
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("OK".getBytes());
			ex.close();
		});
		server.start();
	}
}
