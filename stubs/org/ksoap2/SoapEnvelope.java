// Stand-in for ksoap2-android's SoapEnvelope (ksoap2-android is not served by Maven Central):
// the SOAP version and the bodies of one call.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER12 = 120;

    public static final String ENV10 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String envelopeNamespace() {
        return version == VER12 ? ENV12 : ENV10;
    }
}
