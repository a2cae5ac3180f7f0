package com.umeng.socialize.bean;

/** Stand-in for the old Umeng social SDK's entity (not the library): the service's descriptor. */
public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
