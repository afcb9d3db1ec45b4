/*
 * Holds a chunk's grid position and a modified flag that starts false; writers set the flag, and a
 * cache reads it to decide what to save.
 */
package world.chunk.base;

import app.geometry.GridPoint;
import world.chunk.ChunkData;

public abstract class BaseChunk implements ChunkData {

    private final GridPoint pos;

    private boolean modified;

    protected BaseChunk(GridPoint pos) {
        this.pos = pos;
        this.modified = false;
    }

    public GridPoint getPos() {
        return this.pos;
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o == this)
            return true;

        if (!(o instanceof BaseChunk))
            return false;

        final BaseChunk other = (BaseChunk) o;

        // Equality and hashing use the position alone, so two chunks with different data at one
        // position count as equal in maps and sets.
        return other.pos.equals(this.pos);
    }

    @Override
    public int hashCode() {
        return this.pos.hashCode();
    }

}
