package com.github.PriraTor.TouchPortal.Spotify;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EntryTpTest {
    @Test
    void entryTpHoldsEveryIdOfTheConstants() throws Exception {
        JsonObject entry = JsonParser.parseString(Files.readString(Path.of("entry.tp"))).getAsJsonObject();
        assertEquals(TouchPortalSpotifyPluginConstants.ID, entry.get("id").getAsString());
        JsonObject category = entry.getAsJsonArray("categories").get(0).getAsJsonObject();
        Set<String> ids = new HashSet<>(Set.of(category.get("id").getAsString()));
        for (JsonElement action : category.getAsJsonArray("actions")) {
            Set<String> dataIds = new HashSet<>();
            action.getAsJsonObject().getAsJsonArray("data").forEach(data -> dataIds.add(data.getAsJsonObject().get("id").getAsString()));
            Matcher token = Pattern.compile("\\{\\$(.*?)\\$}").matcher(action.getAsJsonObject().get("format").getAsString());
            while (token.find()) {
                assertTrue(dataIds.contains(token.group(1)), token.group(1));
            }
            ids.addAll(dataIds);
            ids.add(action.getAsJsonObject().get("id").getAsString());
        }
        for (String list : new String[]{"states", "events"}) {
            category.getAsJsonArray(list).forEach(item -> ids.add(item.getAsJsonObject().get("id").getAsString()));
        }
        assertEquals(constantIds(TouchPortalSpotifyPluginConstants.BaseCategory.class), ids);
    }

    /** The ID of the class and of every class nested in it. */
    private static Set<String> constantIds(Class<?> constants) throws Exception {
        Set<String> ids = new HashSet<>();
        try {
            ids.add((String) constants.getField("ID").get(null));
        } catch (NoSuchFieldException e) {
            // Actions, States and Events group IDs and have none of their own
        }
        for (Class<?> nested : constants.getDeclaredClasses()) {
            ids.addAll(constantIds(nested));
        }
        return ids;
    }
}
