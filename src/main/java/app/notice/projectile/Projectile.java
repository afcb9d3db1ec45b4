/*
 * Marker interface with no members, implemented by beam and path ephemera.
 */
package app.notice.projectile;

public interface Projectile {
}
