/*
 * Combines the members of aa, y and z with four listener setters.
 */
package com.samsung.spen.a.e;

public interface x extends aa, y, z {

    void a(com.samsung.spensdk.a.i listener);

    void a(com.samsung.spensdk.a.j listener);

    void a(com.samsung.spensdk.a.k listener);

    void a(com.samsung.spensdk.a.l listener);

}
