/*
 * Declares no members, so implementing it adds a type tag and nothing else.
 */
package com.samsung.spensdk.control;

public abstract interface Marker
{
}
