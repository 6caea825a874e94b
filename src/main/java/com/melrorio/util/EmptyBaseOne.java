/*
 * Abstract class declaring no members; subclasses inherit only Object's methods.
 */
package com.melrorio.util;

public abstract class EmptyBaseOne {
}
