/*
 * Author accessors that SammData inherits. SammLibrary maps them to the embed image path and the
 * canvas size.
 */
package com.samsung.samm;

public abstract interface SammTextInfo
{
  public abstract String getAuthorName();

  public abstract int getAuthorVersion();

  public abstract int getAuthorRevision();
}
