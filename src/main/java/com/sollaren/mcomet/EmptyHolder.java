/*
 * Declares a final class with no members of its own.
 */
package com.sollaren.mcomet;

public final class EmptyHolder {
}
