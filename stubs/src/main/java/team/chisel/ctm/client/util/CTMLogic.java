// Stand-in for CTM's CTMLogic: which neighbours of a face connect.
package team.chisel.ctm.client.util;

import java.util.EnumSet;
import java.util.Set;

public class CTMLogic {
    private final Set<Dir> connections = EnumSet.noneOf(Dir.class);

    public boolean connected(Dir dir) {
        return connections.contains(dir);
    }
}
