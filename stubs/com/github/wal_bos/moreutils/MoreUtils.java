// Stand-in for the MoreUtils mod entry point (MoreUtils): present so the loader sees mod id "tensuramoreutils"; it registers nothing.
package com.github.wal_bos.moreutils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("tensuramoreutils")
public final class MoreUtils {
    public MoreUtils(IEventBus modBus) {
    }
}
