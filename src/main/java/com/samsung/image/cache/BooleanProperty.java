/*
 * An immutable boolean entry for PropertyStore. putBoolean replaces the whole entry rather than
 * changing its value.
 */
package com.samsung.image.cache;

public class BooleanProperty extends PropertyEntry {
  private boolean value;
  final PropertyStore owner;
  public BooleanProperty(PropertyStore owner, String key, boolean value) {
    super(owner);
    this.owner = owner;
    this.key = key;
    this.value = value;
  }

  public boolean getValue() {
    return this.value;
  }
}
