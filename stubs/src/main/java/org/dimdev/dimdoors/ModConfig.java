// Stand-in for dimdoors' ModConfig: its settings, serialised with the class's own Gson (defaults only here).
package org.dimdev.dimdoors;

import com.google.gson.Gson;

public class ModConfig {
    private static final Gson GSON = new Gson();

    public final General general = new General();

    public static class General {
        public boolean closeDoorBehind = false;
    }
}
