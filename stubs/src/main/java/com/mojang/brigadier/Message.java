// Stand-in for Brigadier's Message: text carried by command results and errors.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
