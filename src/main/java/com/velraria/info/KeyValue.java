/*
 * Mutable pair of a string key and string value. Both are null until set, and the class cannot be
 * subclassed.
 */
package com.velraria.info;

public final class KeyValue {
   private String key;
   private String value;

   public final String getKey() {
      return this.key;
   }

   public final void setKey(String key) {
      this.key = key;
   }

   public final String getValue() {
      return this.value;
   }

   public final void setValue(String value) {
      this.value = value;
   }

}
