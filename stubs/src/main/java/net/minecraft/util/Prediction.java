// Stand-in for Minecraft's Prediction: whether an action (e.g. an item drop) runs only on the
// server or is also predicted by the client.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY, PREDICTED
}
