package crossmarketing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cross-marketing web service at the plug-in's fixed host, which can't be had
 * here: the JDK's HTTP server on loopback, answering each campaign request with a plain page made
 * from that request. useAsHttpProxy() points the JVM's standard proxy setting at it, so that the
 * plug-in keeps its URL.
 */
public class CampaignWebService
{
	private final HttpServer mServer;
	private volatile String mLastQuery;

	public CampaignWebService() throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/crossmarketing/webservices/campaign", exchange -> {
			mLastQuery = exchange.getRequestURI().getRawQuery();
			byte[] page = ("<html><body><p>Campaign for " + mLastQuery + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream body = exchange.getResponseBody())
			{
				body.write(page);
			}
		});
		mServer.start();
	}

	public void useAsHttpProxy()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	/** The query of the last campaign request received, as sent. */
	public String getLastQuery()
	{
		return mLastQuery;
	}

	public void stop()
	{
		mServer.stop(0);
	}
}
