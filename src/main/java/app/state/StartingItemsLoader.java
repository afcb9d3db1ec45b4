/*
 * Gives the player the starting items listed in a CSV file, if that file exists. Each row names an
 * item GUID and a location. Known items are instantiated with the player entity's creation time,
 * then added to the player's bag stacks or placed on the floor at the player's tile. The highlight
 * menu is refreshed once after all rows.
 */
package app.state;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.inventory.types.InventoryPaths;
import app.inventory.types.ItemContainer;
import app.inventory.types.ItemKey;
import b.b.a.t.csv.CsvTable;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.util.log.Log2;
import java.io.File;
import java.io.IOException;
import java.util.Map;

public class StartingItemsLoader {
    private final GameSession2<?> session;

    public StartingItemsLoader(GameSession2<?> session) {
        this.session=session;
    }

    public void load() {
        // With no file present the method returns without touching the session.
        File file=new File(InventoryPaths.STARTING_ITEMS_CSV.getPath());
        if(file.exists()) {
            try {
                ItemDatabase itemDefinitions=this.session.getAchievementState().getItemDefinitions();
                Tile location=this.session.getItemState().getPlayerEntity().getLocation();
                long createdAt=this.session.getItemState().getPlayerEntity().getCreatedAt();
                CsvTable csvTable=new CsvTable(file);
                for(Map<String,String> map2:csvTable.getRows()) {
                    String str=map2.get(ItemKey.ITEM_GUID.getValue());
                    ItemContainer fromValue=ItemContainer.fromValue(map2.get(ItemKey.LOCATION.getValue()));
                    // Rows with a missing or empty GUID are skipped without logging, as are GUIDs
                    // the item database does not know.
                    if(!(str==null||"".equals(str))) {
                        Item item = itemDefinitions.getItem(str);
                        if(item!=null) {
                            ItemInstance createItemFromEntity = itemDefinitions.createItemFromEntity(this.session,item,createdAt);
                            if(fromValue==ItemContainer.BAG) {
                                // A full bag does not lose the item: when add returns false, the
                                // item goes to the floor instead.
                                if(!this.session.getItemState().getPlayerEntity().getAnimator().getStacks().add(createItemFromEntity)) {
                                    Log2.logInfo("Out of bag space for test items - dropping on floor");
                                    this.session.getAchievementState().placeItem(null,createItemFromEntity,location,createdAt,false);
                                }
                            }
                            else {
                                // Every location other than BAG places the item on the floor at
                                // the player's tile.
                                this.session.getAchievementState().placeItem(null,createItemFromEntity,location,createdAt,false);
                            }
                        }
                    }
                }
                this.session.getChatState().getHighlightMenu().refresh(this.session, false);
            } catch (IOException e) {
                // A read failure is logged and not rethrown, and the menu refresh is skipped.
                Log2.errorWithCause("Failed to read "+file,this,e);
            }
        }
    }
}
