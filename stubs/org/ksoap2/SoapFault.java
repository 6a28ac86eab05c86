// Stand-in for ksoap2-android's SoapFault: the Fault that a SOAP answer's body holds.
package org.ksoap2;

public class SoapFault extends Exception {
    public String faultstring;

    public SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
