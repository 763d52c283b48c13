// Stand-in for the ksoap2 SOAP client, which no package registry serves (see SoapEnvelope).
package org.ksoap2.serialization;

/** A simple value: the text of an element with no child elements. */
public class SoapPrimitive {
    private final String value;

    /** The namespace and type name are not needed here: the value goes out and comes back as text. */
    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
