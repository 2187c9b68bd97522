package pl.com.galmelix.transport;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;

class SendRequestTest {

	/** A time-stamp request posted to a TSA that does not answer (a port nothing listens on) is a TransportException. */
	@Test
	void aTsaThatDoesNotAnswerGivesATransportException() throws Exception {
		int port;
		// Binding port 0 gets a free port; closing the socket leaves nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		TimeStampingProperties properties = new TimeStampingProperties();
		properties.setTimeStampHost("http://127.0.0.1:" + port + "/tsa");
		// The request body is never read; the failure comes from the refused connection.
		assertThrows(TransportException.class, () -> DataReader.sendRequest(properties, new byte[] { 48, 0 }));
	}
}
