// Stand-in for Minecraft's ChunkResult: a chunk, or the reason there is none.
package net.minecraft.server.level;

public record ChunkResult<T>(T value, String error) {
    public static <T> ChunkResult<T> of(T value) { return new ChunkResult<>(value, null); }

    public static <T> ChunkResult<T> error(String error) { return new ChunkResult<>(null, error); }

    public boolean isSuccess() { return error == null; }

    public String getError() { return error; }

    public T orElse(T fallback) { return isSuccess() ? value : fallback; }
}
