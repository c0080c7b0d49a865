package net.tslat.aoa3.port.render;

/** Marker for snapshot models that render with alpha blending. */
public interface NativeAlphaBlendModel extends NativeSnapshotModel {}
