/*
 * Runs on the plain JVM, without Robolectric, and checks the Kotlin forwarders against real
 * objects: an OkHttp connection to the test server and a ClassValue. The server is stopped in
 * finally, so its port is freed even when a check fails.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import kotlin.streams.jdk8.StreamsKt$$ExternalSyntheticApiModelOutline0;
import okhttp3.OkHttpClient;
import okhttp3.internal.huc.HttpURLConnectionImpl;

import org.junit.Test;

import schoolserver.SchoolServer;

/** The Kotlin forwarders, on the plain JVM: Robolectric keeps kotlin.* classes out of its sandbox. */
public class KotlinForwardersTest {
    @Test
    public void eachForwarderReturnsWhatItForwards() throws Exception {
        SchoolServer server = new SchoolServer(0);
        try {
            URL picture = new URL(server.siteUrl() + "pictures/news-1-1.png");
            HttpURLConnectionImpl connection = new HttpURLConnectionImpl(picture, new OkHttpClient());
            // The one-argument form returns the content length, which must be positive and equal
            // the Content-Length header read by the three-argument form; a header that is absent
            // yields the given default, here 7.
            long length = StreamsKt$$ExternalSyntheticApiModelOutline0.m(connection);
            assertTrue(length > 0);
            assertEquals(length, StreamsKt$$ExternalSyntheticApiModelOutline0.m(connection, "Content-Length", -1));
            assertEquals(7, StreamsKt$$ExternalSyntheticApiModelOutline0.m(connection, "X-Not-Sent", 7));
        } finally {
            server.stop();
        }
        ClassValue<String> names = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) {
                return type.getSimpleName();
            }
        };
        assertEquals("Receiver", StreamsKt$$ExternalSyntheticApiModelOutline0.m(names, Receiver.class));
    }
}
