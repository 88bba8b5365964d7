/*
 * A mutable parameter set for one player. The type starts as Normal and the numbers start at zero
 * until they are set; toString formats all three for logs.
 */
package com.quadatec.launcher.sdk.player;

/**
 * What a player is asked for: its id, its type and when it was made.
 */
public class PlayerArgs {

    public enum Type {
        Normal,
        OnlySub,
    }

    public int id;
    public Type type = Type.Normal;
    public long createTime;

    @Override
    public String toString() {
        return "[id=" + id + ",type=" + type + ",createTime=" + createTime + "]";
    }
}
