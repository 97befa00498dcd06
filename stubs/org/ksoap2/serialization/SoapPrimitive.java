/*
 * Stand-in for ksoap2's SoapPrimitive. ksoap2 is served by no package registry, so this small
 * replacement was written from this app's callers (WebServices): an answer element that holds
 * only text. toString() gives that text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
