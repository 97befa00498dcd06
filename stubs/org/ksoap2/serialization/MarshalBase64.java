/*
 * Stand-in for ksoap2's MarshalBase64. ksoap2 is served by no package registry, so this small
 * replacement was written from this app's callers (WebServices, DocumentConverter). Registered
 * with an envelope, it lets byte[] parameters be written as base64 text typed d:base64Binary;
 * without it the envelope refuses them.
 */
package org.ksoap2.serialization;

import org.kobjects.base64.Base64;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.marshals.add(this);
    }

    boolean canWrite(Object value) {
        return value instanceof byte[];
    }

    String typeName() {
        return "base64Binary";
    }

    String write(Object value) {
        return Base64.encode((byte[]) value);
    }
}
