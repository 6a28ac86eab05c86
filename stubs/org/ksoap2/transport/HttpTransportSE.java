// Stand-in for ksoap2-android's HttpTransportSE: posts an envelope to the service over HTTP
// and reads its answer back into the envelope.
package org.ksoap2.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        // No timeout is set, so a silent service blocks the call. ksoap2's HttpTransportSE applies
        // a default timeout.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (envelope.version == SoapEnvelope.VER12) {
            connection.setRequestProperty("Content-Type",
                    "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
        } else {
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
        }
        // a Fault comes with status 500
        InputStream in = connection.getResponseCode() >= 400
                ? connection.getErrorStream() : connection.getInputStream();
        try {
            envelope.parse(in);
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
