/*
 * Pairs an ID string with a name in two public, mutable fields.
 */
package com.welsavio.fmpmobile_android;

public class IDAndName {
    public String ID;
    public String Name;

    public IDAndName(String id, String name){
        ID = id;
        Name = name;
    }
}
