/*
 * Stand-in for ksoap2's SoapObject. ksoap2 is served by no package registry, so this small
 * replacement was written from this app's callers (WebServices, DocumentConverter): a named
 * element in a namespace holding an ordered list of named properties. It is the request the
 * callers fill, and the form in which an answer element with child elements is read back.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    /** "anyType{name=value; ...}"; an element with no content reads "anyType{}". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("anyType{");
        for (int i = 0; i < propertyValues.size(); i++) {
            text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
