// Stand-in for the MSA device identifier SDK's id supplier (not rebuilt).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
