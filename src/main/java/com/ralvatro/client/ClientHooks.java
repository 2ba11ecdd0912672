package com.ralvatro.client;

import net.minecraft.client.Minecraft;

/** Client-only screen launchers. */
public class ClientHooks {

    /** Opens the gacha editor for {@code which == 0}, otherwise the shop editor. */
    public static void openEditor(int which) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(which == 0 ? new GachaEditorScreen() : new ShopEditorScreen());
    }

    /** Opens the sponsor screen with the given offer's detail view expanded. */
    public static void openSponsorOffer(String offerId) {
        Minecraft mc = Minecraft.getInstance();
        SponsorScreen screen = new SponsorScreen();
        // The screen is shown first, so setScreen has initialised it before the offer detail is
        // opened.
        mc.setScreen(screen);
        screen.openOfferDetail(offerId);
    }
}
