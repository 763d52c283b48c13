// Stand-in for the ksoap2 SOAP client, which no package registry serves (see SoapEnvelope).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the parameters in the method's namespace, as an ASP.NET service binds them. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply element: the method's result. */
    public Object getResponse() {
        SoapObject reply = (SoapObject) bodyIn;
        return reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
    }
}
