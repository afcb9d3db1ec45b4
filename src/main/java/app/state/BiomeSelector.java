/*
 * Picks the biome for a map area by testing the spawn biomes in their stored order. It returns the
 * first biome whose restrictions all pass for the given grid point, centre tile, radius and other
 * arguments. When none qualifies, it re-runs every restriction of every biome, logs each pass or
 * failure with an explanation, and then throws, so generation stops instead of receiving no biome.
 * The getters hand out services held by GameServices.
 */
package app.state;

import app.biome.gen.BiomeDefinition;
import app.biome.gen.BiomeSource;
import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.level.map.LevelCatalog;
import app.services.GameServices;
import app.tileset.TileLibrary;
import app.util.log.Log2;
import app.world.config.GeneratorSetting;
import world.dungeon.RoomLayout;
import java.util.List;

public class BiomeSelector {
    private final WorldRandom worldRandom;
    private final GameServices services;

    public BiomeSelector(WorldRandom worldRandom,GameServices gameServices) {
        this.worldRandom=worldRandom;
        this.services=gameServices;
    }

    /**
     * Order decides ties: an earlier biome wins even if a later one also fits. A biome with a null
     * restriction list has nothing to fail and is chosen when reached.
     */
    public BiomeDefinition select(GridPoint gridPoint,Tile tile,double d,int i,List<String> list) {
        List<BiomeDefinition> spawnBiomes = this.services.getBiomeSource().getSpawnBiomes();
        int size=spawnBiomes.size();
        for(int i2=0;i2<size;i2++) {
            BiomeDefinition biomeDefinition=spawnBiomes.get(i2);
            List<Restriction<?>> restrictions = biomeDefinition.getRestrictions();
            boolean z=true;
            if(restrictions!=null) {
                int size2=restrictions.size();
                int i3=0;
                while(true){
                    if(i3>=size2) {
                        break;
                    }
                    // Stops at the first failing restriction; later ones are not evaluated for
                    // this biome.
                    if(!restrictions.get(i3).isSatisfied(this.worldRandom,gridPoint,tile,d,i,list)) {
                        z=false;
                        break;
                    }
                    i3++;
                }
            }
            if(z) {
                return biomeDefinition;
            }
        }
        Log2.errorWith("**** FIX CONFIG. Failed to find appropriate biome definition for "+gridPoint+" of radius "+d+" centered "+tile+". Checked "+size+" biomes from ordering.",this);
        Log2.errorWith("Re-running restriction checks and logging all failures",this);
        // Unlike the first pass, this loop never stops at a failure, so every restriction's
        // outcome is logged.
        for(int i4=0;i4<size;i4++) {
            BiomeDefinition biomeDefinition2=spawnBiomes.get(i4);
            Log2.error("");
            Log2.errorWith("** Checking ("+biomeDefinition2.getDisplayName()+") "+i4+" of "+size,this);
            List<Restriction<?>> restrictions2 = biomeDefinition2.getRestrictions();
            if(restrictions2!=null) {
                int size3=restrictions2.size();
                Log2.errorWith("("+biomeDefinition2.getDisplayName()+") has "+size3+" restrictions",this);
                for(int i5=0;i5<size3;i5++) {
                    Restriction<?> restriction=restrictions2.get(i5);
                    if(!restriction.isSatisfied(this.worldRandom,gridPoint,tile,d,i,list)) {
                        // Positions are one-based, e.g. "2/3" for the second of three
                        // restrictions.
                        Log2.errorWith("----- "+(i5+1)+"/"+size3+" FAILED: "+(restriction.getKey())+" of type "+(restriction.getTypeName()),this);
                        StringBuilder sb=new StringBuilder();
                        sb.append("---------- Explain: ");
                        Log2.error(sb.append(restriction.describe(this.worldRandom,gridPoint,tile,d,i,list)).toString());
                    }
                    else {
                        Log2.errorWith("----- "+(i5+1)+"/"+size3+" Passed "+(restriction.getKey())+" of type "+(restriction.getTypeName()),this);
                    }
                }
            }
        }
        // The message includes the map seed setting along with the point, radius and centre tile.
        throw new NullPointerException("Failed to find biome: "+(gridPoint)+" of radius "+d+" centered "+tile+" map seed "+(this.services.getMapRegistry().getSetting(GeneratorSetting.MAP_RANDOM_SEED)));
    }

    /**
     * The getters below return the service objects straight from GameServices, with no caching
     * here.
     */
    public BiomeSource getBiomeSource() {
        return this.services.getBiomeSource();
    }

    public LevelCatalog getLevelCatalog() {
        return this.services.getLevelCatalog();
    }

    public RoomLayout getRoomLayout() {
        return this.services.getRoomLayout();
    }

    public TileLibrary getTileLibrary() {
        return this.services.getTileLibrary();
    }
}
