/*
 * A string-array entry for PropertyStore. It copies the array when constructed and again in
 * getValue, and stores null for a null or empty input. PropertyStore.getStringArray skips getValue
 * and clones the field directly.
 */
package com.samsung.image.cache;

public class StringArrayProperty extends PropertyEntry {
  final PropertyStore owner;
  String[] value;

  public StringArrayProperty(PropertyStore owner, String key, String[] value) {
    super(owner);
    this.owner = owner;
    this.key = key;

    if ((value != null) && (value.length > 0)) {
      this.value = new String[value.length];
      for (int i = 0; i < value.length; i++)
        this.value[i] = value[i];
    }
    else
    {
      this.value = null;
    }
  }

  public String[] getValue() {
    if ((this.value != null) && (this.value.length > 0)) {
      String[] v = new String[this.value.length];
      for (int i = 0; i < this.value.length; i++) {
        v[i] = this.value[i];
      }
      return v;
    }
    return null;
  }
}
