/*
 * Holds one tile's id, name, description, material category and a one-byte code whose top bit also
 * records the decoOrHasShadow flag. Equality and hashing use the name alone, so two definitions
 * with equal names count as equal even when their ids differ.
 */
package app.tileset;

import world.material.Material;
import java.util.UUID;

public class TileDefinition {
   private final String id;
   private final String name;
   private final String description;
   private final Material category;
   private final byte code;

   public TileDefinition(String id, String name, String summary, int code, String description, Material category, boolean decoOrHasShadow) {
      // A null id gets a fresh random UUID, so such a tile gets a different id each time it is
      // built.
      this.id = id == null ? UUID.randomUUID().toString() : id;
      this.name = name;
      this.description = description;
      this.category = category;
      // The int keeps only its low 8 bits. For example, code 5 with the flag off becomes 5 | -128
      // = -123. A code of 133 already has the top bit set, so its stored byte is the same whether
      // the flag is on or off.
      byte b = (byte) code;
      // the high bit is set when the flag is off
      this.code = !decoOrHasShadow ? (byte) (b | -128) : b;
   }

   public String getName() { return this.name; }

   public String getId() { return this.id; }

   public byte getCode() { return this.code; }

   public Material getCategory() { return this.category; }

   public String getDescription() { return this.description; }

   public boolean equals(Object o) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (!(o instanceof TileDefinition)) {
         return false;
      } else {
         TileDefinition tile = (TileDefinition) o;
         return tile.getName().equals(this.name);
      }
   }

   public int hashCode() { return this.getName().hashCode(); }

   public String toString() { return this.getName() + "  [" + this.getDescription() + "]"; }
}
