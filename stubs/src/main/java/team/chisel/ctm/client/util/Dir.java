// Stand-in for CTM's Dir: the eight neighbours of a face.
package team.chisel.ctm.client.util;

public enum Dir { TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM, BOTTOM_LEFT, LEFT, TOP_LEFT }
