// Stand-in for the ksoap2 SOAP client, which no package registry serves: the members that
// PhoneWebService calls, written from its calls.
package org.ksoap2;

/** A SOAP message: what goes out (bodyOut) and what came back (bodyIn). */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is spoken here. */
    public SoapEnvelope(int version) {
    }
}
