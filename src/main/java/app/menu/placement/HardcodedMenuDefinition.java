package app.menu.placement;

import app.game.session.GameSession2;
import app.hud.config.Entity;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;
import com.brararix.core.menu.configured.base.StandardMenuIniField;

import java.util.List;

/**
 * Menu definition for hardcoded menu placements; it does not create any elements itself.
 */
public class HardcodedMenuDefinition
    extends MenuDefinitionBase<StandardMenuIniField>
{
  public HardcodedMenuDefinition()
  {
    super(HardcodedMenuDefinition.class, "Hardcoded menu placements.");
  }


  /**
   * Always throws; callers must not ask this definition to build elements.
   */
  @Override
  public List<Entity> createElements(GameSession2<?> session, boolean portrait)
  {
    throw new UnsupportedOperationException("createMenu() is unused with " + HardcodedMenuDefinition.class.getSimpleName());
  }

  /**
   * Every flag is false: no update, late update, refresh or mode-entered calls.
   */
  @Override
  public boolean needsModeEntered()
  {
    return false;
  }

  @Override
  public boolean needsUpdate()
  {
    return false;
  }

  @Override
  public boolean needsRefresh()
  {
    return false;
  }

  @Override
  public boolean needsLateUpdate()
  {
    return false;
  }

  /**
   * Returns a fresh instance, because there is no state to carry over.
   */
  @Override
  public MenuDefinition<StandardMenuIniField> copy()
  {
    return new HardcodedMenuDefinition();
  }
}
