/*
 * Builds a character name from configured name lists. The constructor reads the name groups from
 * the settings batch, matches each group name to a NameGroup and keeps the lists in an
 * unmodifiable map. generateName then draws one first name and one last name with the world's game
 * random and joins whichever it got.
 */
package app.naming;

import app.config.proto.SettingsProto;
import app.state.WorldRandom;
import app.util.log.Log2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameGenerator
{
    
    private final Map<NameGroup, List<String>>    groupsByType;
    
    public NameGenerator(final SettingsProto.Batch configuration)
    {
        final Map<NameGroup, List<String>> groupsByTypeTemp          = new HashMap<>();
        final SettingsProto.Batch2              credentials            = configuration.getMeta();
        if(credentials != null)
        {
            // Group names match case-insensitively through NameGroup.fromLabel. Unknown names are
            // logged and skipped, and a repeated group replaces the list stored before it.
            for(int i = 0; i < credentials.getItemCount(); i++)
            {
                final SettingsProto.Item5 group = credentials.getItem(i);
                final NameGroup type  = NameGroup.fromLabel(group.getName());
                if(type == null)
                {
                    Log2.errorWith("Unknown character name group '" + group.getName() + "', dropping.", this);
                    continue;
                }
                if(group.getNamesList() != null)
                {
                    groupsByTypeTemp.put(type, group.getNamesList());
                }
            }
        }
        
        groupsByType = Collections.unmodifiableMap(groupsByTypeTemp);
    }
    
    /**
     * A list is used only when present and non-empty, and nextInt is called only for such a list,
     * first-name draw before last-name draw. So the sequence of random calls depends on which
     * lists exist. With three first names and no last names, nextInt(3) picks one entry, which is
     * returned alone with no space.
     */
    public String generateName(final WorldRandom worldRandom)
    {
        // Get a first name (optional)
        String firstName             = null;
        final List<String> firstNames = groupsByType.get(NameGroup.FIRST_NAME);
        if(firstNames != null && !firstNames.isEmpty())
        {
            firstName = firstNames.get(worldRandom.getGameRandom().nextInt(firstNames.size()));
        }
        // Get a last name (optional)
        String lastName             = null;
        final List<String> lastNames = groupsByType.get(NameGroup.LAST_NAME);
        if(lastNames != null && !lastNames.isEmpty())
        {
            lastName = lastNames.get(worldRandom.getGameRandom().nextInt(lastNames.size()));
        }
        // Use both names if available
        if(firstName != null)
        {
            if(lastName != null)
            {
                return firstName + " " + lastName;
            }
            return firstName;
        }
        // Otherwise use whatever is available
        if(lastName != null)
        {
            return lastName;
        }
        
        // Finally return an empty string if there are no names
        return "";
    }
}
