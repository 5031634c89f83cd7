/*
 * A byte-array entry for PropertyStore. It copies its input when constructed and copies again on
 * every getValue, so no caller's array shares storage with it.
 */
package com.samsung.image.cache;

public class ByteArrayProperty extends PropertyEntry {
  final PropertyStore owner;
  private byte[] value;

  public ByteArrayProperty(PropertyStore owner, String key, byte[] value) {
    super(owner);
    this.owner = owner;
    this.key = key;

    // A null or zero-length input is stored as null, and getValue then returns null.
    if ((value != null) && (value.length > 0)) {
      this.value = new byte[value.length];
      for (int i = 0; i < value.length; i++) {
        this.value[i] = value[i];
      }
    } else {
      this.value = null;
    }
  }

  public byte[] getValue() {
    if ((this.value != null) && (this.value.length > 0)) {
      byte[] v = new byte[this.value.length];
      for (int i = 0; i < this.value.length; i++) {
        v[i] = this.value[i];
      }
      return v;
    }
    return null;
  }
}
