package app.ui.menu;

/**
 * A panel or menu that can be shown and hidden as a whole, for example one tab of the inventory
 * panel.
 */
public interface Visibility {

    boolean isVisible();

    void setVisible(boolean visible);
}
