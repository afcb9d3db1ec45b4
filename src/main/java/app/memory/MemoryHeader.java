package app.memory;

import entity.CharacterBase;

import java.util.UUID;

/**
 * A header entry holding its own ID, the ID of a user and a label.
 */
public class MemoryHeader {

  private final String id;
  private final String name;
  private final String label;

  /**
   * Creates a new header.
   *
   * @param id The header entry's unique ID, or {@code null} or empty to generate a random one
   * @param character The user being saved to the header
   * @param label The label for the record
   */
  public MemoryHeader(String id, CharacterBase character, String label) {

    // A null or empty ID becomes a random UUID string, so new headers get distinct IDs while a
    // given ID is kept as is.
    this.id = (id == null || id.isEmpty())
            ? UUID.randomUUID().toString()
            : id;
    // The name field holds the character's unique ID, not a display name.
    this.name = character.getUniqueId();
    this.label = label;
  }

  /**
   * Constructs a memory header from pre-existing data.
   *
   * @param id The header entry's unique ID
   * @param name The ID of the user being saved to the header
   * @param label The label for the record
   */
  public MemoryHeader(String id, String name, String label) {
    // No ID is generated here, so a null or empty ID is stored unchanged.
    this.id = id;
    this.name = name;
    this.label = label;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public String getId() {
    return id;
  }
}
