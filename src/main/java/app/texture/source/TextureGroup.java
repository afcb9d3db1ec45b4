package app.texture.source;

/**
 * Specifies an enumeration that identifies the texture descriptor groups, each with a label, a
 * texture file and a descriptor file.
 */
public enum TextureGroup {
    /**
     * Labels must stay distinct ignoring case, because fromLabel returns the first match in
     * declaration order.
     */
    MENUS_AND_TEXT("Menus and Text", "menu_text_texture.png",
            "menu_text_descriptor.csv"),
    TILES("Bg Tiles", "tiles_texture.png", "tiles_descriptor.csv"),
    DECORATORS("Decorators", "decorator_texture.png", "decorator_descriptor.csv"),
    EPHEMERA("Ephemera", "ephemera_texture.png", "ephemera_descriptor.csv"),
    CHARACTERS("Characters", "character_texture.png", "character_descriptor.csv"),
    ITEMS("Items", "item_texture.png", "item_descriptor.csv");

    private final String label;

    TextureGroup( final String label, final String texture, final String descriptor ) {
        this.label = label;
    }

    /**
     * Matches a group type with the specified value, ignoring case.
     *
     * @param value the value to match
     * @return the matched group or a null reference
     */
    public static TextureGroup fromLabel( final String value ) {
        // A null or unmatched value returns null, since equalsIgnoreCase is false for both.
        TextureGroup result = null;

        for ( TextureGroup group: TextureGroup.values() ) {
            if ( group.getLabel().equalsIgnoreCase( value )) {
                result = group;
                break;
            }
        }

        return result;
    }

    public String getLabel() { return this.label; }
}
